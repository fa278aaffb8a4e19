package app.ui;

public final class TimestampedText {
    public final String text;
    public final long timestamp;

    public TimestampedText(String text, long timestamp) {
        // Null text becomes an empty string, so readers never see null.
        this.text = text == null ? "" : text;
        this.timestamp = timestamp;
    }
}
