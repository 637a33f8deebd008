/*
 * Restores HP and MP to party members, either by fixed amounts or by a percentage of each hero's
 * maximum, and caps both at that maximum. execute applies it to every hero held by EventManager,
 * and accept tells whether a given hero may be targeted.
 */
package unnamed;

public final class AttributeBoost extends OptionItem {
   private int hpPercent;
   private int mpPercent = 0;
   private boolean reviveAllowed;
   private boolean percentBased;

   public AttributeBoost(boolean wholeParty, boolean reviveAllowed, boolean percentBased, int hpPercent, int mpPercent) {
      super(wholeParty);
      this.percentBased = percentBased;
      this.hpPercent = hpPercent;
      this.mpPercent = mpPercent;
      this.reviveAllowed = reviveAllowed;
   }

   public final int getHpPercent() {
      return this.hpPercent;
   }

   public final int getMpPercent() {
      return this.mpPercent;
   }

   public final boolean isPercentBased() {
      return this.percentBased;
   }

   public final boolean canRevive() {
      return this.reviveAllowed;
   }

   public final void execute() {
      for(int i = 0; i < EventManager.getInstance().getHeroCount(); ++i) {
         this.apply(EventManager.getInstance().getHero(i));
      }

   }

   public final void apply(Hero hero) {
      int hpGain;
      int mpGain;
      // Percent mode uses integer division: a hero with 250 max HP and hpPercent 30 gains
      // 250*30/100 = 75.
      if (this.percentBased) {
         hpGain = hero.getMaxHp() * this.hpPercent / 100;
         mpGain = hero.getMaxMp() * this.mpPercent / 100;
      } else {
         hpGain = this.hpPercent;
         mpGain = this.mpPercent;
      }

      // Any sum that reaches or passes the maximum is clamped to it.
      if (hero.getCurrentHp() + hpGain < hero.getMaxHp()) {
         hero.setCurrentHp(hero.getCurrentHp() + hpGain);
      } else {
         hero.setCurrentHp(hero.getMaxHp());
      }

      if (hero.getCurrentMp() + mpGain < hero.getMaxMp()) {
         hero.setCurrentMp(hero.getCurrentMp() + mpGain);
      } else {
         hero.setCurrentMp(hero.getMaxMp());
      }

   }

   public final boolean accept(Hero hero) {
      // Heroes at zero HP are accepted only when revival is allowed.
      return this.reviveAllowed || hero.getCurrentHp() > 0;
   }
}
