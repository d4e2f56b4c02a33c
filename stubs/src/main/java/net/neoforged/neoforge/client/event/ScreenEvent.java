// Stand-in for NeoForge's ScreenEvent: the screen events the client posts on the game bus.
package net.neoforged.neoforge.client.event;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class ScreenEvent extends Event {
    private final Screen screen;

    protected ScreenEvent(Screen screen) {
        this.screen = screen;
    }

    public Screen getScreen() {
        return screen;
    }

    public abstract static class Init extends ScreenEvent {
        /**
         * Only adding is offered; NeoForge's Init also removes listeners and lists the screen's
         * children.
         */
        private final Consumer<GuiEventListener> add;

        protected Init(Screen screen, Consumer<GuiEventListener> add) {
            super(screen);
            this.add = add;
        }

        public void addListener(GuiEventListener listener) {
            add.accept(listener);
        }

        public static class Post extends Init {
            public Post(Screen screen, Consumer<GuiEventListener> add) {
                super(screen, add);
            }
        }
    }

    public static class Closing extends ScreenEvent {
        public Closing(Screen screen) {
            super(screen);
        }
    }

    public abstract static class Render extends ScreenEvent {
        private final GuiGraphics guiGraphics;

        /**
         * Only the graphics are carried; NeoForge's Render events also give mouse position and
         * partial tick.
         */
        protected Render(Screen screen, GuiGraphics guiGraphics) {
            super(screen);
            this.guiGraphics = guiGraphics;
        }

        public GuiGraphics getGuiGraphics() {
            return guiGraphics;
        }

        public static class Post extends Render {
            public Post(Screen screen, GuiGraphics guiGraphics) {
                super(screen, guiGraphics);
            }
        }
    }

    public abstract static class MouseInput extends ScreenEvent {
        private final double mouseX;
        private final double mouseY;

        protected MouseInput(Screen screen, double mouseX, double mouseY) {
            super(screen);
            this.mouseX = mouseX;
            this.mouseY = mouseY;
        }

        public double getMouseX() {
            return mouseX;
        }

        public double getMouseY() {
            return mouseY;
        }
    }

    public abstract static class MouseButtonPressed extends MouseInput {
        private final int button;

        protected MouseButtonPressed(Screen screen, double mouseX, double mouseY, int button) {
            super(screen, mouseX, mouseY);
            this.button = button;
        }

        public int getButton() {
            return button;
        }

        public static class Pre extends MouseButtonPressed implements ICancellableEvent {
            public Pre(Screen screen, double mouseX, double mouseY, int button) {
                super(screen, mouseX, mouseY, button);
            }
        }
    }

    public abstract static class MouseButtonReleased extends MouseInput {
        /**
         * Unlike NeoForge's, this release event carries no button.
         */
        protected MouseButtonReleased(Screen screen, double mouseX, double mouseY) {
            super(screen, mouseX, mouseY);
        }

        public static class Pre extends MouseButtonReleased implements ICancellableEvent {
            public Pre(Screen screen, double mouseX, double mouseY) {
                super(screen, mouseX, mouseY);
            }
        }
    }

    public abstract static class MouseScrolled extends MouseInput {
        /**
         * Only the vertical delta is kept; NeoForge also gives the horizontal one.
         */
        private final double scrollDeltaY;

        protected MouseScrolled(Screen screen, double mouseX, double mouseY, double scrollDeltaY) {
            super(screen, mouseX, mouseY);
            this.scrollDeltaY = scrollDeltaY;
        }

        public double getScrollDeltaY() {
            return scrollDeltaY;
        }

        public static class Pre extends MouseScrolled implements ICancellableEvent {
            public Pre(Screen screen, double mouseX, double mouseY, double scrollDeltaY) {
                super(screen, mouseX, mouseY, scrollDeltaY);
            }
        }
    }
}
