/* Stand-in for the dialog library's Closure: the action a dialog button runs when tapped. */
package com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces;

public interface Closure {
    void exec();
}
