/*
 * Wraps the API server's coupon endpoints in static calls that report back through DelegateCoupon
 * for one coupon or DelegateShowCoupon for a list. Each call builds a request array, with the
 * endpoint URL followed by name&value pairs carrying the session's player ID, passes it to
 * HttpUtil.DoRequest and parses the JSON reply in the callback. The remaining-coupon flow reads
 * the CouponList array into NFreeCouponInfo objects and, when asked, passes the list to
 * ConsumeCoupons, which consumes the entries one request at a time. ShowCouponView runs the same
 * flow only after the coupon web view calls its listener. No state is kept between calls.
 */
package com.garnonex.sdk.support;

import android.app.Activity;

import com.garnonex.sdk.NFreeConfig;
import com.garnonex.sdk.NFreeResult;
import com.garnonex.sdk.session.NFreeSession;
import com.garnonex.sdk.utils.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * NFree Coupon<br/>
 * NFree 환경에서 쿠폰을 구현하는 클래스
 */
public class NFreeCoupon
{
    /**
     * 이 콜백 인터페이스는 쿠폰을 소비/확인 한 뒤, 수행됩니다.
     */
    public interface DelegateCoupon
    {
        /**
         * kCoupon is never null: on failure it holds the requested key with index 0, an empty
         * message and consumed false.
         */
        void onCallback(NFreeResult eResult, NFreeCouponInfo kCoupon);
    }

    /**
     * 이 콜백 인터페이스는 나에게 주어진 쿠폰 리스트를 서버에서 받아온 뒤, 수행됩니다.
     */
    public interface DelegateShowCoupon
    {
        /**
         * The list is never null; failures pass an empty list.
         */
        void onCallback(NFreeResult eResult, List<NFreeCouponInfo> kCouponList);
    }

    /*** 쿠폰 확인 요청<br/>
     * - 서버에 쿠폰을 확인 요청하고 결과를 쿠폰 정보에 담습니다.
     *
     * @param nCouponKey    쿠폰 리스트에 포함된 쿠폰의 KEY
     * @param delegate      콜백 인터페이스
     */
    public static void VerifyCoupon(final long nCouponKey, final DelegateCoupon delegate)
    {
        // The first entry is the endpoint URL; each later entry is a name&value pair, here the
        // session's player ID and the coupon key.
        String[] request = {
                NFreeConfig.GetAPIServer() + "coupon/verify",
                "PlayerID&" + NFreeSession.GetInstance().GetPlayerID(),
                "Key&" + nCouponKey
        };

        HttpUtil.DoRequest(request, new HttpUtil.DelegateHttpResult() {
            @Override
            public void onHttpResult(NFreeResult eResult, String szResult) {
                // The placeholder is built before the result check so every callback gets a coupon
                // carrying the requested key.
                NFreeCouponInfo kCoupon = new NFreeCouponInfo(nCouponKey, 0, false, "");
                if(eResult != NFreeResult.SUCCESS) {
                    if(delegate != null) {
                        delegate.onCallback(eResult, kCoupon);
                    }
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(szResult);
                        // SetInfoAfterVerify is reached only when both MailBoxIndex and Message
                        // parse, because its arguments are evaluated first. A missing field leaves
                        // the placeholder unchanged and reports JSON_PARSING_FAIL.
                        kCoupon.SetInfoAfterVerify(jsonObject.getInt("MailBoxIndex"), jsonObject.getString("Message"));

                        if(delegate != null) {
                            delegate.onCallback(eResult, kCoupon);
                        }
                    }
                    catch (Exception e) {
                        if(delegate != null) {
                            delegate.onCallback(NFreeResult.JSON_PARSING_FAIL, kCoupon);
                        }
                    }
                }
            }
        });
    }

    /*** 쿠폰 소비 요청<br/>
     * - 서버에 쿠폰 소비를 요청하고 결과를 쿠폰 정보에 담습니다.
     *
     * @param nCouponKey    쿠폰 리스트에 포함된 쿠폰의 KEY
     * @param delegate      콜백 인터페이스
     */
    public static void ConsumeCoupon(final long nCouponKey, final DelegateCoupon delegate)
    {
        // Same request shape as VerifyCoupon, sent to coupon/consume.
        String[] request = {
                NFreeConfig.GetAPIServer() + "coupon/consume",
                "PlayerID&" + NFreeSession.GetInstance().GetPlayerID(),
                "Key&" + nCouponKey
        };

        HttpUtil.DoRequest(request, new HttpUtil.DelegateHttpResult() {
            @Override
            public void onHttpResult(NFreeResult eResult, String szResult) {
                NFreeCouponInfo kCoupon = new NFreeCouponInfo(nCouponKey, 0, false, "");
                if(eResult != NFreeResult.SUCCESS) {
                    if(delegate != null) {
                        delegate.onCallback(eResult, kCoupon);
                    }
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(szResult);
                        // Unlike the verify path, this marks the coupon consumed; a parse failure
                        // leaves it marked not consumed.
                        kCoupon.SetInfoAfterConsume(jsonObject.getInt("MailBoxIndex"), jsonObject.getString("Message"));

                        if(delegate != null) {
                            delegate.onCallback(eResult, kCoupon);
                        }
                    }
                    catch (Exception e) {
                        if(delegate != null) {
                            delegate.onCallback(NFreeResult.JSON_PARSING_FAIL, kCoupon);
                        }
                    }
                }
            }
        });
    }

    // 쿠폰 전부 소비 요청
    // 재귀적으로 호출됩니다. 적정한 때에 멈출 수 있도록 카운팅 합니다.
    /**
     * Consumes list entries one at a time starting at nCouponListCount, and each next request is
     * sent from the previous response. Failed or unparsable responses skip that coupon and leave
     * it unconsumed. An empty list reports at once. Each batch carries its own index, so batches
     * that overlap do not disturb each other.
     */
    private static void ConsumeCoupons(final List<NFreeCouponInfo> kCouponList, final int nCouponListCount, final DelegateShowCoupon delegate)
    {
        // Stops once the index reaches the list size. Example: with two coupons, requests go out
        // for index 0 and then 1; at index 2 the check 2 > 2 fails and the callback fires.
        if(kCouponList.size() > nCouponListCount) {
            String[] request = {
                    NFreeConfig.GetAPIServer() + "coupon/consume",
                    "PlayerID&" + NFreeSession.GetInstance().GetPlayerID(),
                    "Key&" + kCouponList.get(nCouponListCount).GetKey()
            };
            HttpUtil.DoRequest(request, new HttpUtil.DelegateHttpResult() {
                @Override
                public void onHttpResult(NFreeResult eResult, String szResult) {
                    if (eResult != NFreeResult.SUCCESS) {
                        ConsumeCoupons(kCouponList, nCouponListCount + 1, delegate);
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(szResult);
                            int nItemIndex = jsonObject.getInt("MailBoxIndex");
                            String szMessage = jsonObject.getString("Message");

                            // The list object is updated in place and later handed to the
                            // delegate, so callers read the outcome from each entry's IsConsumed
                            // and reward fields.
                            NFreeCouponInfo kCoupon = kCouponList.get(nCouponListCount);
                            if (kCoupon != null)
                                kCoupon.SetInfoAfterConsume(nItemIndex, szMessage);

                            ConsumeCoupons(kCouponList, nCouponListCount + 1, delegate);
                        } catch (Exception e) {
                            ConsumeCoupons(kCouponList, nCouponListCount + 1, delegate);
                        }
                    }
                }
            });
        }
        else {
            if(delegate != null) {
                // SUCCESS is reported for the whole run, however many individual consumes failed.
                delegate.onCallback(NFreeResult.SUCCESS, kCouponList);
            }
        }
    }

    // 나의 쿠폰함에서 쿠폰 리스트 조회 (쿠폰 리스트 전체)<br/>
    // bWithConsume 값을 true로 넣어 주시면 쿠폰 소비를 서버에 요청합니다.<br/>
    public static void GetRemainTransaction(boolean bWithConsume, final DelegateShowCoupon delegate)
    {
        String[] request = {
                NFreeConfig.GetAPIServer() + "coupon/remain",
                "PlayerID&" + NFreeSession.GetInstance().GetPlayerID()
        };

        HttpUtil.DoRequest(request, new HttpUtil.DelegateHttpResult() {
            @Override
            public void onHttpResult(NFreeResult eResult, String szResult) {
                // A failed request reports its result with an empty list, not null.
                if (eResult != NFreeResult.SUCCESS) {
                    if (delegate != null) {
                        delegate.onCallback(eResult, new ArrayList<NFreeCouponInfo>());
                    }
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(szResult);

                        // CouponList is read as a string and parsed again as a JSON array. A
                        // missing or malformed field goes to the JSON_PARSING_FAIL branch with an
                        // empty list.
                        String szCouponList = jsonObject.getString("CouponList");
                        JSONArray jsonArray = new JSONArray(szCouponList);

                        List<NFreeCouponInfo> kCouponList = new ArrayList<NFreeCouponInfo>();

                        for (int i = 0; i < jsonArray.length(); ++i)
                        {
                            JSONObject kObj = jsonArray.getJSONObject(i);
                            // Entries without KEY are dropped silently, so the list can be shorter
                            // than the server array. Each coupon starts as a placeholder: index 0,
                            // empty message, not consumed.
                            if (kObj.has("KEY"))
                            {
                                long nCouponKey = kObj.getLong("KEY");
                                kCouponList.add(new NFreeCouponInfo(nCouponKey, 0, false, ""));
                            }
                        }

                        if (bWithConsume == true)
                        {
                            // Consumption starts at the first coupon.
                            ConsumeCoupons(kCouponList, 0, delegate);
                        }
                        else
                        {
                            if(delegate != null) {
                                // Without consumption the list holds keys only; the reward fields
                                // keep their placeholder values.
                                delegate.onCallback(eResult, kCouponList);
                            }
                        }
                    } catch (Exception e) {
                        if(delegate != null) {
                            delegate.onCallback(NFreeResult.JSON_PARSING_FAIL, new ArrayList<NFreeCouponInfo>());
                        }
                    }
                }
            }
        });
    }

    /*** [쿠폰 전용 베이스 뷰]를 엽니다.<br/>
     * 뷰가 콜백을 보내면 서버에서 쿠폰 리스트를 조회합니다.<br/>
     * bWithConsume 값을 true로 넣어 주시면 조회한 쿠폰 모두를 소비 요청합니다.
     *
     * @param szTitle       뷰 제목
     * @param bWithConsume  true이면 쿠폰 소비를 요청합니다.
     * @param delegate      콜백 인터페이스입니다.
     */
    public static void ShowCouponView(final String szTitle, final boolean bWithConsume, final DelegateShowCoupon delegate)
    {
        // The listener holds the whole list flow and runs only when the coupon view calls
        // onCallback, so opening the view sends no HttpUtil request by itself.
        NFreeCouponView.DelegateShowCouponView kListener = new NFreeCouponView.DelegateShowCouponView()
        {
            @Override
            public void onCallback()
            {
                // The player ID is read when the view calls back, whereas the page URL below takes
                // it when ShowCouponView runs.
                String[] request = {
                        NFreeConfig.GetAPIServer() + "coupon/remain",
                        "PlayerID&" + NFreeSession.GetInstance().GetPlayerID()
                };

                HttpUtil.DoRequest(request, new HttpUtil.DelegateHttpResult() {
                    @Override
                    public void onHttpResult(NFreeResult eResult, String szResult) {
                        if (eResult != NFreeResult.SUCCESS) {
                            if (delegate != null) {
                                delegate.onCallback(eResult, new ArrayList<NFreeCouponInfo>());
                            }
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(szResult);

                                String szCouponList = jsonObject.getString("CouponList");
                                JSONArray jsonArray = new JSONArray(szCouponList);

                                List<NFreeCouponInfo> kCouponList = new ArrayList<NFreeCouponInfo>();

                                for (int i = 0; i < jsonArray.length(); ++i)
                                {
                                    JSONObject kObj = jsonArray.getJSONObject(i);
                                    if (kObj.has("KEY"))
                                    {
                                        long nCouponKey = kObj.getLong("KEY");
                                        kCouponList.add(new NFreeCouponInfo(nCouponKey, 0, false, ""));
                                    }
                                }

                                // Same branch as GetRemainTransaction: consume every listed coupon
                                // starting at index 0, or return the list as it is.
                                if (bWithConsume == true)
                                {
                                    ConsumeCoupons(kCouponList, 0, delegate);
                                }
                                else
                                {
                                    if(delegate != null) {
                                        delegate.onCallback(eResult, kCouponList);
                                    }
                                }

                            } catch (Exception e) {
                                if(delegate != null) {
                                    delegate.onCallback(NFreeResult.JSON_PARSING_FAIL, new ArrayList<NFreeCouponInfo>());
                                }
                            }
                        }
                    }
                });
            }
        };

        // The player ID goes into the query string of the coupon page that the view loads.
        final String szURL = NFreeConfig.GetAPIServer() + "webView/coupon" + "?PlayerID=" + NFreeSession.GetInstance().GetPlayerID();

        Activity vActivity = NFreeSession.GetActivity();
        if(vActivity != null) {
            // The dialog is built and shown on the UI thread through runOnUiThread, so
            // ShowCouponView itself may be called from another thread while an activity is set.
            vActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    NFreeCouponView kCouponView = new NFreeCouponView(szURL, szTitle, kListener);
                    kCouponView.show();
                }
            });
        } else {
            // Without an activity no view opens, and the delegate gets NOT_INITIALIZED with an
            // empty list at once.
            if(delegate != null)
                delegate.onCallback(NFreeResult.NOT_INITIALIZED, new ArrayList<NFreeCouponInfo>());
        }

    }
}
