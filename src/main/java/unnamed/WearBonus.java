/*
 * Effect whose value is kind plus a bonus taken from the front-row actor with the lowest current
 * HP. The bonus is that actor's missing-HP percentage, divided by divisor and then multiplied by
 * multiplier: maxHp 200 and hp 50 give 75, and 75 / 5 * 2 = 30.
 */
package unnamed;

public final class WearBonus extends Effect {
   private int divisor;
   private int multiplier;

   public WearBonus(int baseValue, int divisor, int multiplier) {
      super(baseValue);
      this.divisor = divisor;
      this.multiplier = multiplier;
   }

   public final Effect copy() {
      return this;
   }

   public final int evaluate(Actor affected) {
      Actor lowestActor = null;
      Actor[] party = BattleController.getInstance().getFrontRow();

      for(int i = 0; i < party.length; ++i) {
         if (party[i] != null && (lowestActor == null || party[i].getHp() < lowestActor.getHp())) {
            lowestActor = party[i];
         }
      }

      // If either factor is zero, kind is returned alone; among actors with equal HP, the earliest
      // slot wins.
      return this.divisor != 0 && this.multiplier != 0? this.kind + (lowestActor.getMaxHp() - lowestActor.getHp()) * 100 / lowestActor.getMaxHp() / this.divisor * this.multiplier : this.kind;
   }

   public final void update() {
   }
}
