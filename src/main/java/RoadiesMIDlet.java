import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class RoadiesMIDlet extends MIDlet
{
    private DodgeCanvas c;

    protected final void startApp() throws MIDletStateChangeException
    {
        if (c == null)
        {
            c = new DodgeCanvas(this);
            Display.getDisplay(this).setCurrent(c);
            c.startThread();
        }
    }

    protected final void destroyApp(boolean y) throws MIDletStateChangeException
    {
    }

    protected final void pauseApp()
    {
    }
}
