package com.mathworks.install.command;

import com.mathworks.instutil.IO;

/**
 * <tt>AbstractCommandFactory</tt> provides default implementations of the <tt>createGenerateClasspathCommand</tt>
 * operation.
 */
abstract class AbstractCommandFactory implements CommandFactory
{
    private final IO io;

    AbstractCommandFactory(IO io)
    {
        this.io = io;
    }

    /**
     * Creates a {@link Command} which generates the classpath.
     * @return {@link Command} which generates the classpath.
     */
    public final Command createGenerateClasspathCommand()
    {
        // Final, so every platform builds the classpath command from the same IO; each call
        // returns a new command.
        return new GenerateClasspathCommand(io);
    }
}
