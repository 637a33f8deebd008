/*
 * Stores its text as the pending name in GameData and then runs the next event at once.
 */
package event;

import unnamed.GameData;

public final class TextEvent extends LinkedEvent
{
    private String text;

    public TextEvent(String text)
    {
        this.text = text;
    }

    public final void execute()
    {
        
        GameData.getInstance().setPendingName(this.text);
        if(this.next != null)
            next.execute();
    }
}
