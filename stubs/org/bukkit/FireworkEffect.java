// Stand-in (stubs/) for the Bukkit API: one firework burst, built by its builder.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

public record FireworkEffect(Type type, List<Color> colors, List<Color> fadeColors, boolean trail, boolean flicker) {
    public enum Type { BALL_LARGE, STAR, BURST }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private final List<Color> colors = new ArrayList<>();
        private final List<Color> fadeColors = new ArrayList<>();
        private Type type;
        private boolean trail;
        private boolean flicker;

        public Builder with(final Type effectType) {
            this.type = effectType;
            return this;
        }

        public Builder withColor(final Color color) {
            colors.add(color);
            return this;
        }

        public Builder withFade(final Color color) {
            fadeColors.add(color);
            return this;
        }

        public Builder trail(final boolean withTrail) {
            this.trail = withTrail;
            return this;
        }

        public Builder flicker(final boolean withFlicker) {
            this.flicker = withFlicker;
            return this;
        }

        /**
         * With no colours or no type this still builds, with the type null; Bukkit throws for no
         * colour and defaults the type to BALL.
         */
        public FireworkEffect build() {
            return new FireworkEffect(type, List.copyOf(colors), List.copyOf(fadeColors), trail, flicker);
        }
    }
}
