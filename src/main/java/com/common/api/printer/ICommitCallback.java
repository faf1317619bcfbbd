/*
 * Interface for receiving a printer status as an int error code plus a handler name.
 */
package com.common.api.printer;

public interface ICommitCallback {

    void printerStatus(int error, String handlerName);

}
