// Backend stand-in (not the app's code): an operation that is refused, with the retVal and
// errMsg the reply carries.
package stubserver;

public class Fail extends Exception {
    public final String retVal;

    public Fail(String retVal, String errMsg) {
        super(errMsg);
        this.retVal = retVal;
    }
}
