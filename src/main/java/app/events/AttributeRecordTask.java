package app.events;

import android.content.Context;
import android.util.Log;

import api.ApiService;

import com.calvomex.insights.classes.AttributeManager;
import com.calvomex.insights.classes.AttributeManager$postAttribute$1$1;
import com.calvomex.insights.classes.EventManager;
import com.calvomex.insights.classes.ExceptionLogger;
import com.calvomex.insights.localrespository.AppDatabase;
import com.calvomex.insights.networkservices.API.APICalls;
import com.calvomex.insights.networkservices.requests.AttributeRequest;

import entity.AttributeEntity;
import model.AttributeModel;
import storage.PreferenceStore;

import java.util.List;
import java.util.Map;

/**
 * Coroutine body that posts one attribute value unless the same value for that attribute is
 * already marked as captured.
 */
public final class AttributeRecordTask extends wd.f_2 implements de.p_2 {

    public final AttributeManager attributeManager;
    public final AttributeModel $attributeModel;
    public final List $attributeList;
    public final APICalls $apiCalls;

    public AttributeRecordTask(AttributeManager $attributeManager,
                               AttributeModel $attributeModel,
                               List $attributeList,
                               APICalls $apiCalls,
                               ud.f_2 $completion) {
        super(2, $completion);
        this.attributeManager = $attributeManager;
        this.$attributeModel = $attributeModel;
        this.$attributeList = $attributeList;
        this.$apiCalls = $apiCalls;
    }

    @Override
    public final ud.f_2 create(Object value, ud.f_2 $completion) {
        return new AttributeRecordTask(attributeManager, $attributeModel, $attributeList, $apiCalls, $completion);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        return ((AttributeRecordTask) create((ne.v_2) p1, (ud.f_2) p2)).invokeSuspend(rd.k_2.a);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        vd.a_2 coroutineSuspended = vd.a_2.COROUTINE_SUSPENDED;
        s2.d_2.E($result);
        try {
            Context context = attributeManager.context;
            // Without a context the task ends in an exception, which the outer catch logs.
            if (context == null) {
                td.a_2.D("context");
                throw null;
            }
            AppDatabase database = AppDatabase.provider.getInstance(context);
            List<AttributeEntity> attributeListForCheck = database.attributeDao().findByName(this.$attributeModel.name);
            // Names not found in the local attribute table are skipped without a request.
            if (attributeListForCheck.isEmpty()) {
                return rd.k_2.a;
            }
            String valueObj = this.$attributeModel.value;
            try {
                // Preferences are keyed by the first matching attribute id. "<id>" holds the last
                // value stored and "<id>status" whether it was captured. For id 12 the keys are
                // "12" and "12status".
                boolean attributeCheck = PreferenceStore.contains(String.valueOf(((AttributeEntity) attributeListForCheck.get(0)).id));
                if (attributeCheck && (PreferenceStore.contains(((AttributeEntity) attributeListForCheck.get(0)).id + "status")) && td.a_2.b(PreferenceStore.getString(String.valueOf(((AttributeEntity) attributeListForCheck.get(0)).id)), valueObj)) {
                    // The send is skipped only when the stored value equals this one and its
                    // status is true. A changed value, or one still marked false, is sent again.
                    if (PreferenceStore.getBoolean(((AttributeEntity) attributeListForCheck.get(0)).id + "status")) {
                        Log.d(attributeManager.tag, "The value of the attribute already captured");
                        return rd.k_2.a;
                    }
                }
                // The value is stored and marked not captured before the request is built. A
                // repeat call with the same value therefore sends again until the status becomes
                // true.
                PreferenceStore.putString(String.valueOf(((AttributeEntity) attributeListForCheck.get(0)).id), valueObj);
                PreferenceStore.putBoolean(((AttributeEntity) attributeListForCheck.get(0)).id + "status", false);
                AttributeRequest attributeRequest = new AttributeRequest(String.valueOf(PreferenceStore.getBrandId()), ((AttributeEntity) attributeListForCheck.get(0)).id, valueObj, this.$attributeList);
                APICalls apiCalls = this.$apiCalls;
                ee.s_2.a(ApiService.class).b();
                // Request headers; none are sent when building them fails.
                Map headers;
                try {
                    rd.f_2[] headerPairs = new rd.f_2[2];
                    headerPairs[0] = new rd.f_2("Content-Type", "application/json");
                    String apiKey = PreferenceStore.getApiKey();
                    td.a_2.i(apiKey);
                    headerPairs[1] = new rd.f_2("authorization", apiKey);
                    headers = sd.i_2.D0(headerPairs);
                } catch (Exception ex) {
                    new EventManager().exceptionLog(ex, "getHeaders");
                    headers = sd.o_2.a;
                }
                // The request is posted even when the headers fell back to empty.
                apiCalls.postAttribute(headers, attributeRequest, new AttributeManager$postAttribute$1$1(attributeManager, attributeRequest));
            } catch (Exception ex) {
                ExceptionLogger.log(ex, "Attribute Record failed - 1");
            }
        } catch (Exception ex) {
            ExceptionLogger.log(ex, "Attribute Record failed - 1");
        }
        return rd.k_2.a;
    }
}
