package com.garnonex.sdk.support;

/**
 * NFree Coupon Info<br/>
 * 쿠폰 정보 클래스입니다. 유니크 한 키와 당첨 아이템 정보를 포함합니다.
 */
public class NFreeCouponInfo
{
    /**
     * 쿠폰 키<br/>
     * 쿠폰의 유니크 한 키 값입니다.<br/>
     */
    private long mCouponKey;

    /**
     * 당첨 아이템 인덱스<br/>
     * 서버 응답의 MailBoxIndex 값입니다.
     */
    private int mRewardItemIndex;

    /**
     * 당첨 아이템 메시지<br/>
     * 서버 응답의 Message 값입니다.
     */
    private String mRewardItemMessage;

    /**
     * 소비 상태 정보<br/>
     * 소비 요청 결과이면 true, 확인 요청 결과이면 false 값을 갖게 됩니다.
     */
    private boolean mIsConsumed;

    /**
     * Only this package creates coupons. Index 0, false and an empty message are placeholders
     * until a server response fills them.
     */
    NFreeCouponInfo(long nCouponKey, int nItemIndex, boolean nIsConsumed, String szItemMessage)
    {
        mCouponKey        = nCouponKey;
        mRewardItemIndex   = nItemIndex;
        mIsConsumed       = nIsConsumed;
        mRewardItemMessage = szItemMessage;
    }
    /*** 쿠폰 KEY 값을 반환합니다.
     * @return 쿠폰 KEY
     */
    public long GetKey(){
        return mCouponKey;
    }
    /*** 쿠폰에 대응되는 아이템 인덱스를 반환합니다.
     * @return 아이템 인덱스
     */
    public int GetRewardItemIndex(){
        return mRewardItemIndex;
    }
    /*** 쿠폰에 대응되는 아이템 메시지를 반환합니다.
     * @return 아이템 메시지
     */
    public String GetRewardItemMsg(){
        return mRewardItemMessage;
    }
    /*** 쿠폰이 소비되었는지 반환합니다.
     *
     * @return 소비한 쿠폰이면 true, 아니면 false
     */
    public boolean IsConsumed(){
        return mIsConsumed;
    }

    /**
     * 소비 요청 결과로 쿠폰 정보를 갱신하고 소비 상태로 바꿉니다.
     *
     * @param nItemIndex    아이템 인덱스
     * @param szItemMessage 아이템 메시지
     */
    public void SetInfoAfterConsume(int nItemIndex, String szItemMessage)
    {
        // Consume and verify differ only in the consumed flag they leave set.
        mRewardItemIndex = nItemIndex;
        mRewardItemMessage = szItemMessage;
        mIsConsumed = true;
    }

    /**
     * 확인 요청 결과로 쿠폰 정보를 갱신하고 미소비 상태로 둡니다.
     *
     * @param nItemIndex     아이템 인덱스
     * @param szItemMessage  아이템 메시지
     */
    public void SetInfoAfterVerify(int nItemIndex, String szItemMessage)
    {
        mRewardItemIndex = nItemIndex;
        mRewardItemMessage = szItemMessage;
        // Verify clears the consumed flag even if an earlier consume set it.
        mIsConsumed = false;
    }

    /*** 디버깅용 문자열을 반환합니다.
     */
    public String ToString()
    {
        // With a capital T this is a separate method from Object.toString, so logging and string
        // concatenation do not use it; it runs only when called by name.
        return "[NFreeCouponInfo] Key(" + mCouponKey + "), Item(" + mRewardItemIndex + "), IsConsumed(" + mIsConsumed + "), Msg(" + mRewardItemMessage + ")";
    }
}
