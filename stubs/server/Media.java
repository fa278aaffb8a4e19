package server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;

/**
 * Stand-in for the app's server, which can't be had here: the file side of it. Holds uploaded
 * attachments, draws the seed's solid-colour images, reads multipart uploads and writes the
 * resume PDF by hand.
 */
final class Media {
    final int id;
    final int ownerId;
    final String mime;
    final String name;
    final byte[] bytes;

    Media(int id, int ownerId, String mime, String name, byte[] bytes) {
        this.id = id;
        this.ownerId = ownerId;
        this.mime = mime;
        this.name = name;
        this.bytes = bytes;
    }

    boolean isImage() {
        return mime.startsWith("image/");
    }

    /** The URL path ends with an extension so viewers can guess the type without headers. */
    String fileName() {
        String ext = switch (mime) {
            case "image/png" -> "png";
            case "image/jpeg" -> "jpg";
            case "image/webp" -> "webp";
            case "application/pdf" -> "pdf";
            case "application/msword" -> "doc";
            default -> mime.contains("wordprocessingml") ? "docx" : "bin";
        };
        return id + "." + ext;
    }

    static byte[] solidPng(String hex, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.decode(hex));
        g.fillRect(0, 0, width, height);
        g.dispose();
        return png(image);
    }

    /** The AI profile photo: the source image centred on a square frame of the given colour. */
    static byte[] framedPng(byte[] source, String hex) throws IOException {
        BufferedImage in = ImageIO.read(new ByteArrayInputStream(source));
        if (in == null) {
            return null;
        }
        int size = 512;
        int inner = 440;
        double scale = Math.min((double) inner / in.getWidth(), (double) inner / in.getHeight());
        int w = Math.max(1, (int) Math.round(in.getWidth() * scale));
        int h = Math.max(1, (int) Math.round(in.getHeight() * scale));
        BufferedImage out = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setColor(Color.decode(hex));
        g.fillRect(0, 0, size, size);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(in, (size - w) / 2, (size - h) / 2, w, h, null);
        g.dispose();
        return png(out);
    }

    private static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** One part of a multipart body: its form name, filename, type and bytes. */
    static final class Part {
        String name = "";
        String filename = "";
        String type = "";
        byte[] data;
    }

    /** Splits a multipart/form-data body on the boundary named in the Content-Type header. */
    static List<Part> parseMultipart(String contentType, byte[] body) {
        List<Part> parts = new ArrayList<>();
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        String boundary = contentType.substring(at + 9).split(";")[0].trim().replace("\"", "");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            // "--" right after a delimiter closes the body.
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd > 0 && headerEnd < next) {
                Part part = new Part();
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                for (String line : headers.split("\r\n")) {
                    String lower = line.toLowerCase();
                    if (lower.startsWith("content-disposition:")) {
                        part.name = attribute(line, "name");
                        part.filename = attribute(line, "filename");
                    } else if (lower.startsWith("content-type:")) {
                        part.type = line.substring(13).trim().toLowerCase();
                    }
                }
                int dataEnd = next - 2; // the CRLF before the next delimiter belongs to it
                part.data = java.util.Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, dataEnd));
                parts.add(part);
            }
            pos = next;
        }
        return parts;
    }

    private static String attribute(String line, String key) {
        for (String piece : line.split(";")) {
            String p = piece.trim();
            if (p.startsWith(key + "=")) {
                return p.substring(key.length() + 1).replace("\"", "");
            }
        }
        return "";
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /**
     * A one-page PDF 1.4 in Helvetica. Helvetica has no Persian glyphs, so callers pass lines whose
     * non-ASCII parts are already dropped. The client refuses files under 1024 bytes, so a short
     * file gets a comment line as padding.
     */
    static byte[] pdf(List<String> lines) {
        byte[] first = pdf(lines, 0);
        return first.length >= 1100 ? first : pdf(lines, 1100 - first.length);
    }

    private static byte[] pdf(List<String> lines, int padding) {
        StringBuilder stream = new StringBuilder("BT\n/F1 12 Tf\n14 TL\n50 790 Td\n");
        for (String line : lines) {
            String safe = line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
            stream.append('(').append(safe).append(") Tj T*\n");
        }
        stream.append("ET\n");
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
            "<< /Length " + stream.length() + " >>\nstream\n" + stream + "endstream"
        };
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        if (padding > 0) {
            out.append('%').append(" ".repeat(padding)).append('\n');
        }
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = out.length(); // ASCII only, so chars equal bytes
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            out.append(String.format("%010d 00000 n \n", offset));
        }
        out.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
