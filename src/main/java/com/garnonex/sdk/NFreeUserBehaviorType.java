/*
 * Lists kinds of user action, each tied to an integer code, and converts between constants and
 * codes. get returns a constant's code, and FromInteger does the reverse lookup. The codes run
 * without gaps from 0 for Withdrawal to 71 for MAX, so each code equals the constant's ordinal.
 */
package com.garnonex.sdk;

public enum NFreeUserBehaviorType
{
  Withdrawal(0), 
  CancelWithdrawal(1), 
  GameStart(2), 
  LoadingFinish(3), 
  Attend(4), 

  HarvestGoldMine(5), 
  HarvestManastoneMine(6), 
  HarvestSoulMine(7), 
  ConstructBuilding(8), 

  CompleteConstructBuilding(9), 
  UpgradeBuilding(10), 
  CancelUpgradeBuilding(11), 
  CompleteUpgradeBuilding(12), 

  UseCashUpgradeBuilding(13), 
  RemoveObstacle(14), 

  MakeSoldier(15), 
  CancelMakeSoldier(16), 
  CompleteMakeSoldier(17), 

  UpgradeSoldier(18), 
  CancelUpgradeSoldier(19), 
  CompleteUpgradeSoldier(20), 

  MailBoxGetResource(21), 
  MailBoxGetHero(22), 
  MailBoxGetGem(23), 
  MailBoxGetItem(24), 
  MailBoxGetKey(25), 
  MailBoxGetDefenceTicket(26), 
  MailBoxGetMiniGameCoin(27), 
  MailBoxGetSoulFromFriend(28), 

  RewardQuest(29), 
  RewardMission(30), 

  TutorialStart(31), 
  TutorialEnd(32), 

  SearchPvPUser(33), 
  StartPvP(34), 
  ResultPvP(35), 
  ResultPvE(36), 
  ResultDefencePvE(37), 

  HeroTrancendence(38), 
  HeroEvolve(39), 
  HeroEquipGem(40), 
  HeroRemoveGem(41), 
  HeroRefinement(42), 
  HeroLevelUp(43), 
  HeroDismentle(44), 
  HeroRecovery(45), 
  GemMix(46), 

  UserRankingReward(47), 
  GuildRankingReward(48), 

  GuildMake(49), 
  GuildDestoy(50), 
  GuildMemberGrade(51), 
  GuildSupportUnit(52), 
  GuildJoinRequest(53), 
  GuildJoinAccept(54), 
  GuildLeave(55), 
  GuildChangeEmblem(56), 
  GuildKickOut(57), 

  UserLevelUp(58), 

  FacebookPosting(59), 
  RequestMakeFriend(60), 
  SendSoulToFriend(61), 

  Cashshop_BuyHero(62), 
  Cashshop_BuyResource(63), 
  Cashshop_BuyShield(64), 
  Cashshop_BuyGem(65), 
  Cashshop_BuyCampaignKey(66), 

  Buy_InAppItem(67), 
  Use_Coupon(68), 

  Item_Sell(69), 
  PlayMinigame(70), 

  /**
   * MAX is also the result of FromInteger for any code that matches no constant. So
   * FromInteger(71) and FromInteger(500) both return MAX.
   */
  MAX(71);

  private int mValue;

  private NFreeUserBehaviorType(int value) {
    this.mValue = value; }

  /**
   * Walks values() in declaration order and returns the first constant whose code equals value.
   * For example, 33 gives SearchPvPUser.
   */
  public static NFreeUserBehaviorType FromInteger(int value) { NFreeUserBehaviorType[] types = values();
    int length = types.length;
    for (int index = 0; ; index++)
    {
      // Running past the last constant returns MAX rather than null, so callers always get a
      // constant back.
      if (index >= length)
        return MAX;
      NFreeUserBehaviorType elementType = types[index];
      if (elementType.get() == value) {
        return elementType;
      }
    }
  }

  public int get()
  {
    return this.mValue;
  }
}
