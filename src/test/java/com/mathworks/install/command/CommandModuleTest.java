/*
 * Checks which CommandFactory the injector from CommandTestSupport.factory gives. "TRUE" for the
 * bat property picks the bat factory, while "false" or no property at all gives the factory that
 * matches the platform's architecture name.
 */
package com.mathworks.install.command;

import static com.mathworks.install.command.CommandTestSupport.factory;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mathworks.install.Fixtures.TestPlatform;

import org.junit.jupiter.api.Test;

class CommandModuleTest {
    @Test
    void picksTheBatFactoryWhenAskedElseTheFactoryOfThePlatform() {
        assertEquals(CommandFactoryBat.class, factory(new TestPlatform("win64"), "TRUE").getClass());
        assertEquals(CommandFactoryWindows.class, factory(new TestPlatform("win64"), null).getClass());
        assertEquals(NonWindowsCommandFactoryMac.class, factory(new TestPlatform("maci64"), "false").getClass());
        assertEquals(NonWindowsCommandFactoryLinux.class, factory(new TestPlatform("glnxa64"), null).getClass());
    }
}
