/*
 * Shows text either in a new TextScroller screen, with images and an icon, or in the shared
 * TextPageScreen, and then waits. finish closes the page screen only in page mode, then runs the
 * next event.
 */
package event;

import garredor.GameCanvas;
import unnamed.TextPageScreen;
import unnamed.TextScroller;

public final class ScriptEvent extends LinkedEvent
{
    private short iconId; //animation shown above the scrolling text
    private String text;
    private String[] imageFiles;
    private boolean mode; //true when the pages are shown in a scroller screen

    public ScriptEvent(String text, String[] imageFiles, short iconId)
    {
        this.imageFiles = imageFiles;
        this.iconId = iconId;
        this.text = text;
        this.mode = true;
    }

    /**
     * Page mode: imageFiles stays null and iconId stays 0. Those fields are read only when mode is
     * true.
     */
    public ScriptEvent(String text)
    {
        this.text = text;
        this.mode = false;
    }

    public final String getText()
    {
        return this.text;
    }

    public final void finish()
    {
        // In scroller mode, nothing is closed here before next runs.
        if (!this.mode)
        {
            TextPageScreen.getInstance().close();
        }

        if (this.next != null)
            next.execute();
    }

    public final void execute()
    {
        if (this.mode){
            GameCanvas.setNextScreen(new TextScroller(this, this.text, this.imageFiles, this.iconId));

        }else
            TextPageScreen.getInstance().open(this);

    }
}
