package app.ui;

public final class TimestampedText {
    public final String name;
    public final long size;

    public TimestampedText(String name, long size) {
        // A null name becomes an empty string, so readers never see null.
        this.name = name == null ? "" : name;
        this.size = size;
    }
}
