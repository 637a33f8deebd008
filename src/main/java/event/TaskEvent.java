/*
 * Shows a message page and, when the message is the fixed prefix followed by a colon and more
 * text, sets the prompt title from it; finish clears the overlay and runs the next event.
 */
package event;

import unnamed.OverlayManager;
import unnamed.PromptText;

public final class TaskEvent extends LinkedEvent
{

    private String message;

    public TaskEvent(String s)
    {
        message = s;
    }

    public final String getMessage()
    {
        return message;
    }

    public final void execute()
    {
        OverlayManager.getInstance().showPage(this);
        // The message must be longer than the prefix, start with it, and contain an ASCII or
        // full-width colon.
        if (message.length() > "\u4EFB\u52A1\u63D0\u793A".length() && message.substring(0, "\u4EFB\u52A1\u63D0\u793A".length()).equals("\u4EFB\u52A1\u63D0\u793A") && (message.indexOf(':') != -1 || message.indexOf('\uFF1A') != -1))
        {
            StringBuffer sb = new StringBuffer("\u4EFB\u52A1\u63D0\u793A");
            sb.append('$');
            int colon;
            // The ASCII colon is used whenever it is present, even if a full-width one comes
            // first; the title is the prefix, a '$', then everything after that colon.
            if ((colon = message.indexOf(':')) == -1)
                colon = message.indexOf('\uFF1A');
            sb.append(message.substring(colon + 1, message.length()));
            PromptText.title = sb.toString();
        }
    }

    public final void finish()
    {
        OverlayManager.getInstance().clear();
        if (next != null)
            next.execute();
    }
}
