/*
 * One leaf value of the tree, wrapped unchanged in a final field. Only asPrimitive succeeds;
 * asObject and asArray throw IllegalStateException. Unlike objects and arrays, it has no members,
 * so it defines emptiness itself, and pruning stops here.
 */
package com.github.fensaro;

/** One JSON value: a string, number, boolean or null. */
public class JsonPrimitive implements JsonElement
{
   private final Object value;

   public JsonPrimitive(Object value)
   {
      this.value = value;
   }

   public Object getValue()
   {
      return value;
   }

   @Override
   public JsonType type()
   {
      return JsonType.PRIMITIVE;
   }

   @Override
   public JsonObject asObject()
   {
      throw new IllegalStateException("Not a JSON object: " + type());
   }

   @Override
   public JsonArray asArray()
   {
      throw new IllegalStateException("Not a JSON array: " + type());
   }

   @Override
   public JsonPrimitive asPrimitive()
   {
      return this;
   }

   @Override
   public boolean isObject()
   {
      return false;
   }

   @Override
   public boolean isArray()
   {
      return false;
   }

   @Override
   public boolean isPrimitive()
   {
      return true;
   }

   @Override
   @SuppressWarnings("unchecked")
   public <T extends JsonElement> T deepClone()
   {
      // Only the wrapper is new; the wrapped value reference is shared with the original.
      return (T) new JsonPrimitive(value);
   }

   @Override
   public boolean isEmpty()
   {
      // Only null and the empty string count as empty; 0 and false stay, as the test checks with
      // new JsonPrimitive(0).
      return value == null || "".equals(value);
   }

   /** A primitive holds nothing to remove. */
   @Override
   public void removeEmpty()
   {
   }
}
