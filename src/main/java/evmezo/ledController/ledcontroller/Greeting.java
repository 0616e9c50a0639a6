package evmezo.ledController.ledcontroller;

/**
 * JSON of the matrix machine's greeting.
 */
public class Greeting {

    String content;

    public String getContent() {
        return content;
    }

    public void setContent(final String content) {
        this.content = content;
    }

}
