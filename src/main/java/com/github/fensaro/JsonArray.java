/*
 * A JSON array kept as an ArrayList of elements, so ordinary list methods add and read its
 * members. The type checks and as-conversions answer only for an array and throw
 * IllegalStateException for any other cast. deepClone and removeEmpty recurse into each member.
 */
package com.github.fensaro;

import java.util.ArrayList;

/** A JSON array of elements. */
public class JsonArray extends ArrayList<JsonElement> implements JsonElement
{
   @Override
   public JsonType type()
   {
      return JsonType.ARRAY;
   }

   @Override
   public JsonObject asObject()
   {
      throw new IllegalStateException("Not a JSON object: " + type());
   }

   @Override
   public JsonArray asArray()
   {
      return this;
   }

   @Override
   public JsonPrimitive asPrimitive()
   {
      throw new IllegalStateException("Not a JSON primitive: " + type());
   }

   @Override
   public boolean isObject()
   {
      return false;
   }

   @Override
   public boolean isArray()
   {
      return true;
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
      JsonArray copy = new JsonArray();
      forEach(element -> copy.add(element.deepClone()));
      return (T) copy;
   }

   @Override
   public void removeEmpty()
   {
      // Each member is pruned before its emptiness test, so an object holding only empty values
      // becomes empty and is removed too.
      removeIf(element -> {
         element.removeEmpty();
         return element.isEmpty();
      });
   }
}
