/*
 * Holds a Hero array together with a two-dimensional EquipmentItem array, and gives them back
 * unchanged.
 */
package unnamed;

public final class SkillGroup
{
    private Hero[]			items;
    private EquipmentItem[][]	tiles;

    public SkillGroup(Hero[] items, EquipmentItem[][] tiles)
    {
        this.items = items;
        this.tiles = tiles;
    }

    public final EquipmentItem[][] getSkillLists()
    {
        return tiles;
    }

    public final Hero[] getCategories()
    {
        return items;
    }
}
