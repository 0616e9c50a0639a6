package evmezo.ledController.ledcontroller;

/**
 * JSON body for the matrix endpoint: a kind ("runner", "special"), its text and, if set, a font.
 */
public class MatrixInstruction {

    public enum Font {
        LCD_FONT
    }

    String kind;
    String text;
    /**
     * Null unless given, so the matrix uses its own font.
     */
    Font font;

    public MatrixInstruction(String kind, String text) {
        this.kind = kind;
        this.text = text;
    }

    public MatrixInstruction(String kind, String text, Font font) {
        this(kind, text);
        this.font = font;
    }

    public String getKind() {
        return kind;
    }

    public String getText() {
        return text;
    }

    public Font getFont() {
        return font;
    }

}
