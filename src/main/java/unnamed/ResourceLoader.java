/*
 * A battle action that, when run, looks up its actor by name if one was given, plays its hurt
 * animation, and is done once that actor's state is 1.
 */
package unnamed;

public final class ResourceLoader extends BattleAction
{
	private String resourceName; 
	
	public ResourceLoader(String actorName)
	{		
		resourceName = actorName;
	}
	
	public final BattleAction copy()
	{
		return new ResourceLoader(resourceName); 
	}

	public final void execute()
	{
		if (resourceName != null)
		{
			target = BattleController.getInstance().findActorByName(resourceName);
			
			
		}
		
		target.playHurt();
	}
	
	public final boolean isDone()
	{	
		if (target.getState() == 1)
		{
			return true;
		}
		
		return false;	
	}
}
