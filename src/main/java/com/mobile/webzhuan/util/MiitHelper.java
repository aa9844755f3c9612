package com.mobile.webzhuan.util;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.MdidSdk;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;

/**
 * Starts the MDID SDK and passes the OAID it reports to an AppIdsUpdater.
 */
public class MiitHelper implements IIdentifierListener{
    private AppIdsUpdater _listener;//监听缓存

    private int CallFromReflect(Context context) {
        return MdidSdkHelper.InitSdk(context, true, this);
    }

    private int DirectCall(Context context) {
        MdidSdk sdk = new MdidSdk();
        return sdk.InitSdk(context, this);
    }

    public MiitHelper(AppIdsUpdater _listener) {
        this._listener = _listener;
    }

    public void getDeviceIds(Context cxt) {
        // Only the MdidSdkHelper path is used. The result code is ignored, so a failed init stays
        // silent and the listener is simply never called.
        CallFromReflect(cxt);
    }
    /**
     * Callback receiving the OAID value
     */
    public interface AppIdsUpdater {
        void OnIdsAvalid(@NonNull String oaid);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
        // A null supplier ends the callback without notifying the listener, so callers cannot rely
        // on always getting a callback.
        if (idSupplier == null) {
            return;
        }

        String oaid = idSupplier.getOAID();
        // The OAID is read before shutDown(), since the supplier is released right after.
        idSupplier.shutDown();

        if (_listener != null) {
            // The oaid is passed on as returned, even though the parameter is marked @NonNull.
            _listener.OnIdsAvalid(oaid);
        }
    }
}
