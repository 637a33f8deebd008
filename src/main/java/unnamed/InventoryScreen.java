/*
 * Item screen of the map menu (GameScene state 3). Lists the usable items of the bag with their
 * counts; an item for the whole party is used at once, any other one on the hero picked on the
 * party panel below the list. Each use takes one unit from the bag.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class InventoryScreen
{
    private ItemListPanel	itemList;
    private StatusBarPanel	partyPanel;
    /**
     * Shares indexes with itemList's selection.
     */
    private LayerEntry[]	stacks;
    /**
     * Set while a hero is being picked for the chosen item; the list is closed meanwhile.
     */
    private boolean			pickingHero;
    private int				heroIndex;

    public final void init()
    {
        itemList = new ItemListPanel();
        partyPanel = new StatusBarPanel(true);
        pickingHero = false;
        heroIndex = 0;
        stacks = Inventory.getInstance().findStacksByState(0);
        itemList.setItems(stacks);
    }

    /**
     * @return true when the screen is left.
     */
    public final boolean handleKey(int keys)
    {
        if (!pickingHero)
        {
            if (!itemList.isOpen())
                return false;
            if ((keys & KeyCodes.BACK) != 0)
                return true;
            if ((keys & (KeyCodes.UP | KeyCodes.UP_ALT)) != 0)
                itemList.selectPrev();
            else if ((keys & (KeyCodes.DOWN | KeyCodes.DOWN_ALT)) != 0)
                itemList.selectNext();
            else if ((keys & (KeyCodes.FIRE | KeyCodes.SELECT)) != 0 && stacks.length > 0)
            {
                LayerEntry stack = stacks[itemList.getSelectedIndex()];
                OptionItem effect = stack.getOwner().getEffect();
                if (effect == null)
                    return false;
                if (effect.isWholeParty())
                {
                    // The whole party at once. An item no hero can take here (a cure, which only
                    // works in battle) is kept.
                    EventManager party = EventManager.getInstance();
                    for (int i = 0; i < party.getHeroCount(); i++)
                        if (effect.accept(party.getHero(i)))
                        {
                            effect.execute();
                            Inventory.getInstance().reduceStack(stack, 1);
                            if (stack.getCount() == 0)
                            {
                                stacks = Inventory.getInstance().findStacksByState(0);
                                itemList.setItems(stacks);
                            }
                            break;
                        }
                }
                else
                {
                    pickingHero = true;
                    heroIndex = 0;
                    partyPanel.highlight(heroIndex);
                    itemList.close();
                }
            }
            return false;
        }

        // Picking a hero: waits until the list has finished closing.
        if (!itemList.isClosed())
            return false;
        LayerEntry stack = stacks[itemList.getSelectedIndex()];
        if ((keys & (KeyCodes.LEFT | KeyCodes.LEFT_ALT | KeyCodes.UP | KeyCodes.UP_ALT)) != 0)
        {
            if (heroIndex > 0)
                partyPanel.highlight(--heroIndex);
        }
        else if ((keys & (KeyCodes.RIGHT | KeyCodes.RIGHT_ALT | KeyCodes.DOWN | KeyCodes.DOWN_ALT)) != 0)
        {
            if (heroIndex < EventManager.getInstance().getHeroCount() - 1)
                partyPanel.highlight(++heroIndex);
        }
        else if ((keys & (KeyCodes.FIRE | KeyCodes.SELECT)) != 0)
        {
            Hero hero = EventManager.getInstance().getHero(heroIndex);
            OptionItem effect = stack.getOwner().getEffect();
            // A fallen hero takes only an item that can revive.
            if (effect.accept(hero))
            {
                effect.apply(hero);
                Inventory.getInstance().reduceStack(stack, 1);
                // With units left the same item can be given again; the last one goes back to
                // the list.
                if (stack.getCount() == 0)
                {
                    partyPanel.clearHighlight();
                    pickingHero = false;
                    stacks = Inventory.getInstance().findStacksByState(0);
                    itemList.setItems(stacks);
                }
            }
        }
        else if ((keys & KeyCodes.BACK) != 0)
        {
            partyPanel.clearHighlight();
            pickingHero = false;
            itemList.setItems(stacks);
        }
        return false;
    }

    public final void update()
    {
        itemList.update();
    }

    public final void paint(Graphics g)
    {
        g.setClip(0, 0, LoadableScreen.screenWidth, LoadableScreen.screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, LoadableScreen.screenWidth, LoadableScreen.screenHeight);
        partyPanel.drawPanel(g);
        if (!itemList.isClosed())
            itemList.drawPanel(g);
    }

    public final void release()
    {
        itemList = null;
        partyPanel = null;
        stacks = null;
    }
}
