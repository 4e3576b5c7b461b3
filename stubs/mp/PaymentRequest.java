// Stand-in for Fortumo billing's payment request (not served): keeps what its builder was given.
package mp;

/**
 * Keeps whatever its nested builder sets, and build hands back the builder's one request object
 * rather than a copy.
 */
public class PaymentRequest {
    String serviceId;
    String inAppSecret;
    String displayString;
    String productName;
    boolean consumable;

    public static class PaymentRequestBuilder {
        private final PaymentRequest request = new PaymentRequest();

        public void setService(String serviceId, String inAppSecret) {
            request.serviceId = serviceId;
            request.inAppSecret = inAppSecret;
        }

        public void setDisplayString(String displayString) {
            request.displayString = displayString;
        }

        public void setProductName(String productName) {
            request.productName = productName;
        }

        public void setConsumable(boolean consumable) {
            request.consumable = consumable;
        }

        public PaymentRequest build() {
            return request;
        }
    }
}
