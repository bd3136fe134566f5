/*
 * Creates the game canvas on first start, shows it and makes sure its loop is running; pausing and
 * destroying do nothing.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class RoadiesMIDlet extends MIDlet
{
    private DodgeCanvas canvas;

    protected final void startApp() throws MIDletStateChangeException
    {
        // The check stops a resume from building a second canvas.
        if (canvas == null)
        {
            canvas = new DodgeCanvas(this);
            Display.getDisplay(this).setCurrent(canvas);
            canvas.startThread();
        }
    }

    protected final void destroyApp(boolean unconditional) throws MIDletStateChangeException
    {
    }

    protected final void pauseApp()
    {
    }
}
