/*
 * Adapts Mintegral banner callbacks to an AdMob MediationBannerListener, passing the adapter in
 * each forwarded call, and reports load, click and impression events through ReportManager keyed
 * by unitId and sourceId. The request id is captured on a successful load and reused by the later
 * click and impression reports, so those reports carry null if they arrive before a load succeeds.
 * Apart from impressions, forwarding and reporting happen only when a listener was supplied.
 */
package ads.mintegral.banner;

import android.view.View;

import com.google.ads.ReportManager;
import com.google.android.gms.ads.mediation.MediationBannerAdapter;
import com.google.android.gms.ads.mediation.MediationBannerListener;
import com.mbridge.msdk.out.BannerAdListener;
import com.mbridge.msdk.out.MBBannerView;
import com.mbridge.msdk.out.MBridgeIds;

public class MintegralBannerAdListener implements  BannerAdListener{

    private final String tag =MintegralBannerAdListener.class.getSimpleName();
    private MediationBannerListener listener;
    private MBBannerView bannerView;
    private MediationBannerAdapter adapter;
    /**
     * Null until onLoadSuccessed runs; read by onClick and onLogImpression.
     */
    String requestId;
    String unitId;
    private String sourceId;

    public MintegralBannerAdListener(MediationBannerListener listener, MBBannerView bannerView, MediationBannerAdapter adapter,String unitId,String sourceId) {
        this.listener = listener;
        this.bannerView = bannerView;
        this.adapter = adapter;
        this.unitId = unitId;
        this.sourceId = sourceId;
    }


    @Override
    public void closeFullScreen(MBridgeIds mBridgeIds) {
        if(listener != null){
            listener.onAdClosed(adapter);
        }
    }

    @Override
    public void onCloseBanner(MBridgeIds mBridgeIds) {

    }

    @Override
    public void onClick(MBridgeIds mBridgeIds) {
        if(listener != null){
            listener.onAdClicked(adapter);
            ReportManager.getInstance().reportClickAd(unitId,requestId,sourceId);
        }
    }

    @Override
    public void onLeaveApp(MBridgeIds mBridgeIds) {
        if(listener != null){
            listener.onAdLeftApplication(adapter);
        }
    }

    @Override
    public void showFullScreen(MBridgeIds mBridgeIds) {
        if(listener != null){
            listener.onAdOpened(adapter);
        }
    }

    @Override
    public void onLoadFailed(MBridgeIds mBridgeIds, String s) {
        if(listener != null){
            // The mediation error code is fixed at 3 for any failure; the SDK's message s goes
            // only to the report, with code 0.
            listener.onAdFailedToLoad(adapter, 3);
            ReportManager.getInstance().reportRequestAdError(unitId,
                    0,
                    s,sourceId);
        }
    }

    @Override
    public void onLoadSuccessed(MBridgeIds mBridgeIds) {
        if(listener != null){

            // Captured before onAdLoaded so that any click or impression after the load carries
            // this id.
            requestId = bannerView.getRequestId();
            listener.onAdLoaded(adapter);
            bannerView.setVisibility(View.VISIBLE);
            //上报请求成功

            ReportManager.getInstance().reportRequestAdScucess(unitId,sourceId);
        }
    }

    @Override
    public void onLogImpression(MBridgeIds mBridgeIds) {
        // Not gated on listener, so impressions are reported even when no listener was given.
        ReportManager.getInstance().reportShowAd(unitId,requestId,sourceId);
    }
}
