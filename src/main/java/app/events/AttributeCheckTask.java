package app.events;

import com.calvomex.insights.classes.EventManager;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * Coroutine body run after the device is identified: the same table checks as ValidateBrandTask,
 * so missing events or attributes are fetched and a full set goes on to the post-success step.
 */
public final class AttributeCheckTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final EventManager manager;

    public AttributeCheckTask(EventManager manager, Continuation completion) {
        super(2, completion);
        this.manager = manager;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new AttributeCheckTask(this.manager, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((AttributeCheckTask) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        return new ValidateBrandTask(this.manager, null).invokeSuspend(result);
    }
}
