/*
 * Traces method entry, return and thrown exceptions for methods in the
 * com.syrerio.dsm.adminapi.api packages. Class initialization fetches the API_ENTRY_EXIT group
 * logger from APILogger, which makes APILoggingManager initialize on first use, and then creates
 * the single aspect instance. Before advice records parameter names and argument values,
 * after-returning advice records the result, and after-throwing advice sends the exception to the
 * error log.
 */
package com.syrerio.dsm.adminapi.logging;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.AfterThrowing;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.CodeSignature;

@Aspect
public class AJLogger {
	/**
	 * All advice shares this logger; its isLogging flag gates entry and return tracing but not
	 * exception logging.
	 */
	private static APILogger logger;
	/**
	 * Holds whatever the static initializer caught; when set, perSingletonInstance stays null and
	 * aspectOf reports this as the cause.
	 */
	private static Throwable initFailureCause;
	static {
		try {
			logger = APILogger.getLogger(APILogGroups.API_ENTRY_EXIT);
			// Runs only after the logger lookup succeeds, so a failed lookup leaves no instance.
			postClinit();
		} catch (Throwable thrown) {
			initFailureCause = thrown;
		}
	}
	public static AJLogger perSingletonInstance;
	public @interface AJWriteXML {}
	
	AJLogger() {
	}

	/**
	 * Matches every method execution inside com.syrerio.dsm.adminapi.api and its subpackages
	 * except methods annotated DontLog, no-argument get methods, any set method, enableTrace,
	 * toString, hashCode and equals.
	 */
	@Pointcut("(within(com.syrerio.dsm.adminapi.api..*) && (!execution(@com.syrerio.dsm.adminapi.logging.DontLog * *(..)) && (execution(* *(..)) && (!execution(* get*()) && (!execution(* set*(..)) && (!execution(* enableTrace(..)) && (!execution(java.lang.String toString()) && (!execution(int hashCode()) && !execution(boolean equals(java.lang.Object))))))))))")
	private void logMethodEntryExit() {
	}

	@Before("logMethodEntryExit()")
	public void beforeMethodEntry(JoinPoint.StaticPart thisJoinPointStaticPart, JoinPoint thisJoinPoint) {
		if (logger.isLogging()) {
			// Parameter names come from the static signature, and getArgs supplies the runtime
			// values in the same order.
			String[] parmNames = ((CodeSignature) thisJoinPointStaticPart.getSignature()).getParameterNames();
			Signature signature = thisJoinPoint.getSignature();
			// The simple class name is passed as the Object argument, so this call resolves to the
			// APILogger.entry overload that takes parameter names.
			logger.entry(signature.getDeclaringType().getSimpleName(), signature.getName(), parmNames,
					thisJoinPoint.getArgs());
		}
	}

	@AfterReturning(pointcut = "logMethodEntryExit()", returning = "i")
	public void afterReturningInt(int i, JoinPoint.StaticPart thisJoinPointStaticPart) {
		if (logger.isLogging()) {
			Signature signature = thisJoinPointStaticPart.getSignature();
			logger.exit(signature.getDeclaringType().getSimpleName(), signature.getName(), i);
		}
	}

	@AfterReturning(pointcut = "logMethodEntryExit()", returning = "")
	public void afterReturningVoid(JoinPoint.StaticPart thisJoinPointStaticPart) {
		if (logger.isLogging()) {
			Signature signature = thisJoinPointStaticPart.getSignature();
			// Passes the literal "void" because there is no return value to record.
			logger.exit(signature.getDeclaringType().getSimpleName(), signature.getName(), "void");
		}
	}

	@AfterReturning(pointcut = "logMethodEntryExit()", returning = "returned")
	public void afterReturningObject(Object returned, JoinPoint.StaticPart thisJoinPointStaticPart) {
		if (logger.isLogging()) {
			Signature signature = thisJoinPointStaticPart.getSignature();
			logger.exit(signature.getDeclaringType().getSimpleName(), signature.getName(), returned);
		}
	}

	@AfterThrowing(pointcut = "logMethodEntryExit()", throwing = "thrown")
	public void afterThrowing(Throwable thrown, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature signature = thisJoinPointStaticPart.getSignature();
		logger.logException(signature.getDeclaringType().getSimpleName(), signature.getName(), thrown);
	}

	public static AJLogger aspectOf() {
		// Null here means static initialization failed, and the exception carries
		// initFailureCause.
		if (perSingletonInstance == null) {
			throw new NoAspectBoundException("com_syrerio_dsm_adminapi_logging_AJLogger", initFailureCause);
		}
		return perSingletonInstance;
	}

	public static boolean hasAspect() {
		if (perSingletonInstance != null) {
			return true;
		}
		return false;
	}

	private static void postClinit() {
		perSingletonInstance = new AJLogger();
	}

}
