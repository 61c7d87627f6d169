/*
 * Throws NullPointerExceptions for null parameters or values, and trims the NullChecks frames from
 * their stack traces so the traces start at the caller.
 */
package app.util;

import java.util.Arrays;

public class NullChecks
{
   public static void checkNotNullParameter(Object o, String name)
   {
      if (o == null)
      {
         // Frame 0 is getStackTrace and frame 1 this method, so frame 2 is the method that got null.
         StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[2];
         String methodDescription = stackTraceElement.getClassName() + "." + stackTraceElement.getMethodName();
         throw NullChecks.sanitizeStackTrace(new NullPointerException("Parameter specified as non-null is null: method " + methodDescription + ", parameter " + name));
      }
   }

   /**
    * Finds the last frame that belongs to this class and keeps only the frames after it; with
    * frames [NullChecks, NullChecks, Caller, Main], lastIntrinsic is 1 and the trace becomes
    * [Caller, Main].
    */
   public static <T extends Throwable> T sanitizeStackTrace(T throwable) {
      String className = NullChecks.class.getName();
      StackTraceElement[] stackTrace = throwable.getStackTrace();
      int size = stackTrace.length;

      int lastIntrinsic = -1;
      for (int i = 0; i < size; i++) {
         if (className.equals(stackTrace[i].getClassName())) {
            lastIntrinsic = i;
         }
      }

      // When no frame matches, lastIntrinsic stays -1 and the whole trace is kept.
      StackTraceElement[] newStackTrace = Arrays.copyOfRange(stackTrace, lastIntrinsic + 1, size);
      throwable.setStackTrace(newStackTrace);
      return throwable;
   }

   public static void checkNotNull(Object value, String name) {
      if (value == null) {
         throw NullChecks.sanitizeStackTrace(new NullPointerException(name + " must not be null"));
      }
   }
}
