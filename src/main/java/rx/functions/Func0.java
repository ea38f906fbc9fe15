package rx.functions;

import java.util.concurrent.Callable;

/**
 * A zero-argument function.
 * 
 * @param <R>
 *          the result type
 */
public interface Func0<R> extends Callable<R>, Function {
}
