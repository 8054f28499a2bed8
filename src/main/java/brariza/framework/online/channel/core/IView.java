package brariza.framework.online.channel.core;

/**
 * Renders a business result to the client.
 */
public interface IView
{
    void render(IRequestContext requestCtx, IResponseContext responseCtx) throws RenderException;
}
