/*
 * Pairs an equipment item with an inherited count that can be changed later; getDetail hands back
 * the same owner that getOwner returns.
 */
package unnamed;

public final class LayerEntry extends SlotHolder
{  
	private EquipmentItem owner;
	
	public LayerEntry( EquipmentItem owner, int count )
	{
		this.owner      = owner;
		this.count = count;
	}
	
	public final EquipmentItem getOwner()
	{
		return( owner );
	}
	
	public final void setCount( int count )
	{
		this.count = count;
	}

	public final Entity getDetail()
	{
		return( owner );
	}
	
}
