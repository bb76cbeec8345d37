/*
 * Lists kinds of asset change, each tied to an integer code, and converts between constants and
 * codes. get returns a constant's code, and FromInteger goes the other way by scanning the
 * constants. The codes run from 0 to 52 in declaration order, so each code equals the constant's
 * ordinal.
 */
package com.garnonex.sdk;

public enum NFreeAssetVarianceType
{
  Register(0),
  Harvest_GoldMine(1),
  Harvest_ManaStoneMine(2),
  Harvest_SoulMine(3),
  BattleResult_PvPAttacker(4),
  BattleResult_PvPDefender(5),
  BattleResult_PvE(6),
  BattleResult_DefencePvE(7),
  BuildingStageChange_Build_Start(8),
  BuildingStageChange_Build_Cancel(9),
  BuildingStageChange_Upgrade_Start(10),
  BuildingStageChange_Upgrade_Cancel(11),
  RepairGimmick_One_Start(12),
  RepairGimmick_All_Start(13),
  WareHouse_StoreUpgrade(14),
  BlackSmith_SoldierLevelUp_Start(15),
  BlackSmith_SoldierLevelUp_Cancel(16),
  CashShop_BuyHero(17),
  CashShop_BuyJewel(18),
  CashShop_BuyGold(19),
  CashShop_BuyManaStone(20),
  CashShop_BuyCrystal(21),
  CashShop_BuyShield(22),
  CashShop_BuyStageKey(23),
  Event_BuyPackageItem(24),
  DestoryElimination(25),
  Batle_RegisterPvPMatch(26),
  Battle_FindAnother(27),
  CrystalTempleBuff_Start(28),
  CrystalTempleBuff_Cancel(29),
  Barrack_RecuitUnit_Start(30),
  Barrack_RecuitUnit_Cancel(31),
  TutorialStepSave(32),
  Guild_MakeGuild(33),
  Guild_ChangeGuildEmblem(34),
  HeroManage_LevelUp(35),
  HeroManage_HeroMix(36),
  HeroManage_HeroEvolve(37),
  HeroManage_HeroLimitBreak(38),
  Hero_Decomposiotion(39),
  Hero_TiredHeroRecovery(40),
  Hero_EquipGem(41),
  Hero_UnEquipGem(42),
  Item_SellItem(43),
  Item_BuyBoobooItem(44),
  Jewel_MixGem(45),
  Reward_Quest(46),
  Reward_Challenge(47),
  PresentBox_Gold(48),
  PresentBox_ManaStone(49),
  PresentBox_Soul(50),
  PresentBox_Crystal(51),
  /**
   * MAX is also what FromInteger returns for any code that matches nothing. So FromInteger(52) and
   * an unknown code such as 99 or -1 give the same result.
   */
  MAX(52);

  private int mValue;

  private NFreeAssetVarianceType(int value) {
    this.mValue = value; } 
  /**
   * Scans values() in declaration order and returns the first constant whose code equals value.
   * For example, 3 matches at the fourth entry, Harvest_SoulMine.
   */
  public static NFreeAssetVarianceType FromInteger(int value) { NFreeAssetVarianceType[] types = values();
    int length = types.length;
    for (int index = 0; ; index++)
    {
      // Reaching the end without a match falls back to MAX instead of returning null.
      if (index >= length)
        return MAX;
      NFreeAssetVarianceType evType = types[index];
      if (evType.get() == value) {
        return evType;
      }
    }
  }

  public int get()
  {
    return this.mValue;
  }
}
