package unnamed;

import javax.microedition.lcdui.Graphics;

// manages views.
public final class ScreenManager
{
	// singleton.
	private static ScreenManager instance = new ScreenManager(); 
	
	// current view state.
	private SpeechBubble screen;
	
	public static ScreenManager getInstance()
	{
		return( instance );
	}
	
	public final void setScreen( SpeechBubble screen )
	{
		this.screen = screen;
	}
	
	public final boolean hasScreen()
	{
		if ( screen != null ) return( true );
		return( false );
	}
	
	// forwards paint to current view state.
	public final void paint( Graphics g )
	{
		if ( screen != null ) screen.paint( g );
	}
	
	// forwards key input to current view state.
	public final void handleKey( int key )
	{
		if ( screen != null ) screen.handleKey( key );
	}
	
	public final void clearScreen()
	{
		screen = null;
	}
}
