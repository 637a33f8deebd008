package event;

import garredor.GameCanvas;
import unnamed.TextPageScreen;
import unnamed.TextScroller;

public final class ScriptEvent extends LinkedEvent
{
    private short code; //ScriptEvent duration
    private String scriptName;
    private String[] text;
    private boolean mode; //true when the pages are shown in a scroller screen

    public ScriptEvent(String cacheName, String[] description, short duration)
    {
        this.text = description;
        this.code = duration;
        this.scriptName = cacheName;
        this.mode = true;
    }

    public ScriptEvent(String cacheName)
    {
        this.scriptName = cacheName;
        this.mode = false;
    }

    public final String getScriptName()
    {
        return this.scriptName;
    }

    public final void finish()
    {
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
            GameCanvas.setNextScreen(new TextScroller(this, this.scriptName, this.text, this.code));

        }else
            TextPageScreen.getInstance().open(this);

    }
}
