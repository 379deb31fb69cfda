package app.fastscroll;

/**
 * The show, hide, cancel and release steps an animated bubble is driven through.
 */
public interface BubbleAnimation {

    void show();

    void hide();

    void cancel();

    void release();
}
