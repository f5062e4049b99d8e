/*
 * Checked exception that can only be created inside the package, by passing a Sentinel.
 */
package com.elrorio.inet;

class RequestException2 extends Exception
{
    private RequestException2()
    {
    }

    RequestException2(Sentinel sentinel)
    {
        this();
    }
}
