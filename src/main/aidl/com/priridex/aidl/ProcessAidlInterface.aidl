// Binder interface the guarding services return from onBind; it has no methods, as the
// bindings exist only so that a dropped binding is noticed.
package com.priridex.aidl;

interface ProcessAidlInterface {
}
