/*
 * Common contract for JSON values: callers check the kind with type() or the is- methods before
 * using the matching as- accessor.
 */
package com.github.fensaro;

import java.io.Serializable;

public interface JsonElement extends Serializable, Cloneable
{
   JsonType type();

   JsonObject asObject();
   
   JsonArray asArray();
   
   JsonPrimitive asPrimitive();
   
   boolean isObject();
   
   boolean isArray();
   
   boolean isPrimitive();
   
   <T extends JsonElement> T deepClone();
   
   boolean isEmpty();
   
   void removeEmpty();
}
