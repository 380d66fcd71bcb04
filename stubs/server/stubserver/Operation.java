// Backend stand-in (not the app's code): one operationCode. It returns the reply's resultMsg
// (an object, a list or a string), or throws Fail.
package stubserver;

public interface Operation {
    Object handle(Form form) throws Fail;
}
