package app.events;

import com.calvomex.insights.classes.EventManager;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Coroutine body run after the device is identified: the same table checks as ValidateBrandTask,
 * so missing events or attributes are fetched and a full set goes on to the post-success step.
 */
public final class AttributeCheckTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final EventManager this$0;

    public AttributeCheckTask(EventManager manager, Continuation $completion) {
        super(2, $completion);
        this.this$0 = manager;
    }

    @Override
    public final Continuation create(Object value, Continuation $completion) {
        return new AttributeCheckTask(this.this$0, $completion);
    }

    @Override
    public final Object invoke(Object p1, Object p2) {
        return ((AttributeCheckTask) create((CoroutineScope) p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        ResultKt.throwOnFailure($result);
        return new ValidateBrandTask(this.this$0, null).invokeSuspend($result);
    }
}
