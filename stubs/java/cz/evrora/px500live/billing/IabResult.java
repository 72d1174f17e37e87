// Stand-in for the in-app billing library's IabResult: a store response code and its message.
package cz.evrora.px500live.billing;

public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    /** Response 0 is the store's OK. */
    public boolean isSuccess() {
        return response == 0;
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
