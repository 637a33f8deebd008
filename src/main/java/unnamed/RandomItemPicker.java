package unnamed;

public final class RandomItemPicker extends SpriteFactory {
   public final Actor pickTarget(boolean isPlayerUnit) {
      Actor[] actors;
      if (isPlayerUnit) {
         actors = BattleController.getInstance().getFrontRow();
      } else {
         actors = BattleController.getInstance().getBackRow();
      }

      // start at a random slot and walk forward to the next living actor
      int index;
      for(index = Rand.nextRandom(actors.length, true); actors[index] == null || actors[index].getHp() == 0; ++index, index %= actors.length) {
      }

      return actors[index];
   }
}
