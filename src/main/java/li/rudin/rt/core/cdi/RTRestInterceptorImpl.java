package li.rudin.rt.core.cdi;

import java.io.Serializable;
import java.lang.reflect.Method;

import javax.annotation.Priority;
import javax.inject.Inject;
import javax.interceptor.AroundInvoke;
import javax.interceptor.Interceptor;
import javax.interceptor.InvocationContext;
import javax.ws.rs.Path;

import li.rudin.rt.api.RTServer;
import li.rudin.rt.api.cdi.RTRestInterceptor;

/**
 * Interceptor bound to {@link RTRestInterceptor}; uses the injected {@link RTServer} to send events.
 */
@Interceptor
@RTRestInterceptor
@Priority(value = 100)
public class RTRestInterceptorImpl implements Serializable {
	
	/**
	 * Transient because the interceptor is Serializable; the server reference is injected again
	 * rather than serialized.
	 */
	@Inject
	transient RTServer rt;
	
	/**
	 * Intercepts REST calls: invoking a single-argument setter on a resource with a class and method
	 * {@link Path} sends an RT event named after the combined path, carrying the argument.
	 */
	@AroundInvoke
	public Object intercept(InvocationContext ctx) throws Exception {
		
		Method m = ctx.getMethod();
		Class<?>[] parameters = m.getParameterTypes();
		String methodName = m.getName();
		Class<?> type = m.getDeclaringClass();
		Path classPathAnnotation = type.getAnnotation(Path.class);
		Path methodPathAnnotation = m.getAnnotation(Path.class);
		
		// Both the class and the method must carry @Path; a method path alone sends nothing.
		if(classPathAnnotation != null && methodPathAnnotation != null) {
			if(methodName.startsWith("set") && parameters.length == 1) {
				// For class path "/items" and method path "/name" the event name is "items/name";
				// only one leading slash is dropped.
				String eventName = classPathAnnotation.value() + methodPathAnnotation.value();
				if(eventName.startsWith("/")) {
					eventName = eventName.substring(1);
				}
				rt.send(eventName, ctx.getParameters()[0]); // Send the event!
			}
		}
		
		// The event is sent before the resource method runs, so it goes out even if that method
		// then throws.
		return ctx.proceed();
	}

}
