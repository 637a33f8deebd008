/*
 * Sets each hero's current HP and MP to their maximums, with the hero count read once before the
 * loop, then continues with the next event.
 */
package event;

import unnamed.EventManager;
import unnamed.Hero;

public final class ResetEvent extends LinkedEvent
{
    public final void execute()
    {
        for (int i = 0, heroCount = EventManager.getInstance().getHeroCount(); i < heroCount; ++i)
        {
            Hero hero = EventManager.getInstance().getHero(i);
            hero.setCurrentHp(hero.getMaxHp());
            hero.setCurrentMp(hero.getMaxMp());
        }

        if(this.next != null)
            next.execute();
    }

}
