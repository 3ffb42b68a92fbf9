/*
 * Loads the text table once in init, then draws or measures texts by id, each id being a line of
 * the table counted from 0. All drawing goes through drawString, which sets the font and colour on
 * Game.graphics every time, so settings left by other code have no effect. drawBox and rowCount
 * share wrap, so a count taken with the same total margins matches the lines drawBox draws.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws and measures the game's texts, read from the text table (/text.txt, one text a line, the
 * line number being the id), in the font of the Graphics it is built from, on Game.graphics.
 */
public final class FontRenderer {
    private static final int TEXT_COLOR = 0xFFFFFF;
    private static final int SELECTED_COLOR = 0xFFCC00;
    private static final int LINE_HEIGHT = 22;
    private final Font font;
    /**
     * Stays empty if init fails.
     */
    private String[] texts = new String[0];

    public FontRenderer(Graphics g) {
        this.font = g.getFont();
    }

    public final void init() {
        try {
            InputStream in = getClass().getResourceAsStream("/text.txt");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Reads byte by byte into a buffer so the whole file is decoded as UTF-8 at once,
            // keeping multi-byte characters whole.
            for (int b = in.read(); b >= 0; b = in.read()) {
                bytes.write(b);
            }
            in.close();
            String all = new String(bytes.toByteArray(), "UTF-8");
            Vector lines = new Vector();
            int start = 0;
            // Splits at each newline; the text after the last newline becomes the last entry, so
            // "a\nb" gives id 0 "a" and id 1 "b", and a file ending in a newline gets an empty
            // last text.
            for (int end = all.indexOf('\n'); end >= 0; end = all.indexOf('\n', start)) {
                lines.addElement(all.substring(start, end));
                start = end + 1;
            }
            lines.addElement(all.substring(start));
            this.texts = new String[lines.size()];
            lines.copyInto(this.texts);
        } catch (IOException e) {
            System.out.println("Text table " + e);
        }
    }

    public final int getWidth(int id) {
        return this.font.stringWidth(this.texts[id]);
    }

    public final void draw(int id, int x, int y) {
        this.drawString(this.texts[id], x, y, TEXT_COLOR);
    }

    public final void drawSelected(int id, int x, int y) {
        this.drawString(this.texts[id], x, y, SELECTED_COLOR);
    }

    /**
     * Lines that the text takes wrapped between the left and right margins of the screen.
     */
    public final int rowCount(int id, int left, int right) {
        // Uses the same wrap as drawBox, so drawBox(id, x, y) draws rowCount(id, x, x) lines.
        return this.wrap(this.texts[id], GameData.screenWidth - left - right).size();
    }

    /**
     * Draws the text wrapped between margins of x on both sides, one line every 22 px from y.
     */
    public final void drawBox(int id, int x, int y) {
        Vector lines = this.wrap(this.texts[id], GameData.screenWidth - 2 * x);
        for (int i = 0; i < lines.size(); ++i) {
            // Line i is drawn at y + 22i, so the third line of a box at y 100 lands at 144.
            this.drawString((String) lines.elementAt(i), x, y + i * LINE_HEIGHT, TEXT_COLOR);
        }
    }

    private void drawString(String text, int x, int y, int color) {
        Game.graphics.setFont(this.font);
        Game.graphics.setColor(color);
        Game.graphics.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Breaks the text at spaces into lines no wider than width; a word wider than that stands
     * alone on its line.
     */
    private Vector wrap(String text, int width) {
        Vector lines = new Vector();
        String line = "";
        int start = 0;
        // Using <= lets the last word, which has no space after it, be read; an empty text still
        // gives one empty line.
        while (start <= text.length()) {
            int end = text.indexOf(' ', start);
            if (end < 0) {
                end = text.length();
            }
            String word = text.substring(start, end);
            String longer = line.length() == 0 ? word : line + " " + word;
            // The first word of a line is always taken, which puts an over-wide word on its own
            // line; at width 50 with 30 px words, "aa bb" gives "aa" and "bb".
            if (line.length() > 0 && this.font.stringWidth(longer) > width) {
                lines.addElement(line);
                line = word;
            } else {
                line = longer;
            }
            start = end + 1;
        }
        // The last line is added even when it is empty.
        lines.addElement(line);
        return lines;
    }
}
