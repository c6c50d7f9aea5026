// Stand-in (stubs/) for the Bukkit API: a display that shows text; only the text is kept.
package org.bukkit.entity;

public class TextDisplay extends Display {
    public enum TextAlignment { CENTER }

    private String text;

    public String getText() {
        return text;
    }

    public void setText(final String value) {
        this.text = value;
    }

    public void setAlignment(final TextAlignment alignment) {
    }

    public void setDefaultBackground(final boolean defaultBackground) {
    }

    public void setShadowed(final boolean shadowed) {
    }

    public void setSeeThrough(final boolean seeThrough) {
    }

    public void setLineWidth(final int width) {
    }
}
