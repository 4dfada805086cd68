/*
 * Tests two tree operations on a fixed sample: a string, a list holding an inner object with one
 * blank and one null primitive plus the number 3, and an empty array. deepClone is checked by
 * changing the copy at every level while the original stays the same. removeEmpty is checked by
 * pruning and reading what remains.
 */
package com.github.fensaro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

public class JsonElementTest
{
   private static JsonObject sample()
   {
      JsonObject inner = new JsonObject();
      inner.put("blank", new JsonPrimitive(""));
      inner.put("none", new JsonPrimitive(null));
      JsonArray list = new JsonArray();
      list.add(inner);
      list.add(new JsonPrimitive(3));
      JsonObject object = new JsonObject();
      object.put("name", new JsonPrimitive("Caffe"));
      object.put("list", list);
      object.put("empty", new JsonArray());
      return object;
   }

   @Test
   public void deepCloneSharesNoContainer()
   {
      JsonObject original = sample();
      JsonObject copy = original.deepClone();
      assertEquals("Caffe", copy.get("name").asPrimitive().getValue());
      copy.get("list").asArray().get(0).asObject().clear();
      copy.get("list").asArray().add(new JsonPrimitive(4));
      copy.remove("name");
      assertEquals(List.of("name", "list", "empty"), List.copyOf(original.keySet()));
      assertEquals(2, original.get("list").asArray().size());
      // The original inner object still has its two entries after the copy's was cleared, so no
      // container is shared.
      assertEquals(2, original.get("list").asArray().get(0).asObject().size());
   }

   @Test
   public void removeEmptyAtEveryDepth()
   {
      JsonObject object = sample();
      object.removeEmpty();
      assertEquals(List.of("name", "list"), List.copyOf(object.keySet()));
      assertEquals(1, object.get("list").asArray().size());
      assertEquals(3, object.get("list").asArray().get(0).asPrimitive().getValue());

      JsonObject onlyEmpty = new JsonObject();
      // The inner object holds only empty values, so pruning empties it and then removes it,
      // leaving the outer object empty.
      onlyEmpty.put("inner", sample().get("list").asArray().get(0));
      onlyEmpty.removeEmpty();
      assertTrue(onlyEmpty.isEmpty());
      assertFalse(new JsonPrimitive(0).isEmpty());
   }
}
