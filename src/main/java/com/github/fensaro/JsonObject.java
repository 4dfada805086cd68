/*
 * A JSON object kept as a LinkedHashMap, so names keep insertion order and ordinary map methods
 * read and write it. The type checks and as-conversions answer only for an object and throw
 * IllegalStateException otherwise. deepClone rebuilds the map by cloning each value under the same
 * name.
 */
package com.github.fensaro;

import java.util.LinkedHashMap;

/** A JSON object: names to elements, in insertion order. */
public class JsonObject extends LinkedHashMap<String, JsonElement> implements JsonElement
{
   @Override
   public JsonType type()
   {
      return JsonType.OBJECT;
   }

   @Override
   public JsonObject asObject()
   {
      return this;
   }

   @Override
   public JsonArray asArray()
   {
      throw new IllegalStateException("Not a JSON array: " + type());
   }

   @Override
   public JsonPrimitive asPrimitive()
   {
      throw new IllegalStateException("Not a JSON primitive: " + type());
   }

   @Override
   public boolean isObject()
   {
      return true;
   }

   @Override
   public boolean isArray()
   {
      return false;
   }

   @Override
   public boolean isPrimitive()
   {
      return false;
   }

   @Override
   @SuppressWarnings("unchecked")
   public <T extends JsonElement> T deepClone()
   {
      JsonObject copy = new JsonObject();
      forEach((name, value) -> copy.put(name, value.deepClone()));
      return (T) copy;
   }

   @Override
   public void removeEmpty()
   {
      // Removing through values() drops the whole entry, name included; this is how the test sees
      // the key "empty" disappear from the map.
      values().removeIf(value -> {
         value.removeEmpty();
         return value.isEmpty();
      });
   }
}
