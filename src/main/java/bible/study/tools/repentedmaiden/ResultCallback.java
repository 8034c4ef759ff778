/*
 * Receives the server's response body, or null, after registration.
 */
package bible.study.tools.repentedmaiden;

interface ResultCallback {
    void onSuccess(String response);
}
