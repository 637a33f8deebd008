package unnamed;

public final class LayerEntry extends SlotHolder
{  
	private EquipmentItem owner;
	
	public LayerEntry( EquipmentItem owner, int depth )
	{
		this.owner      = owner;
		this.count = depth;
	}
	
	public final EquipmentItem getOwner()
	{
		return( owner );
	}
	
	public final void setDepth( int depth )
	{
		this.count = depth;
	}

	public final Entity getDetail()
	{
		return( owner );
	}
	
}
