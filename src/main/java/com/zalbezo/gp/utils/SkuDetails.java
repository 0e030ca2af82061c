/*
 * Holds one product's details parsed from a JSON string. The constructor keeps the raw JSON and
 * item type and pulls out id, type, price, title and description with optString, which gives an
 * empty string for a missing key. Malformed JSON is rethrown unchecked through sneakyThrow, so the
 * constructor declares no exception yet can still throw JSONException.
 */
package com.zalbezo.gp.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
   String itemType;
   String description;
   String price;
   String jsonSkuDetails;
   String productId;
   String title;
   String type;

   public SkuDetails(String itemType, String jsonSkuDetails) {
      try {
         this.itemType = itemType;
         this.jsonSkuDetails = jsonSkuDetails;
         JSONObject json = new JSONObject(this.jsonSkuDetails);
         this.productId = json.optString("productId");
         this.type = json.optString("type");
         this.price = json.optString("price");
         this.title = json.optString("title");
         this.description = json.optString("description");
      } catch (JSONException e) {
         // sneakyThrow always throws itself; the outer throw only satisfies the compiler's flow
         // check.
         throw sneakyThrow(e);
      }

   }

   public String getProductId() {
      return this.productId;
   }

   @Override
   public String toString() {
      // Prints the raw JSON exactly as received, not the parsed fields.
      return "SkuDetails:" + this.jsonSkuDetails;
   }

   // Rethrows a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
