// Stand-in for Forge's EventBus: listeners run by priority; a cancelled event reaches only those that ask for cancelled ones.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private record Listener(EventPriority priority, boolean receiveCanceled, Class<?> type, Consumer<Event> action) {}

    private final List<Listener> listeners = new ArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> listener) {
        // The type is left null and sorted out by a failed cast at post time, unlike Forge, which
        // resolves it when the listener is added.
        listeners.add(new Listener(EventPriority.NORMAL, false, null, (Consumer<Event>) listener));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> type, Consumer<T> listener) {
        listeners.add(new Listener(priority, receiveCanceled, type, (Consumer<Event>) listener));
    }

    @Override
    public void register(Object target) {
        // Only a Class with static methods is taken; Forge's bus also registers an object's
        // instance methods, where this cast throws.
        for (Method m : ((Class<?>) target).getMethods()) {
            SubscribeEvent s = m.getAnnotation(SubscribeEvent.class);
            if (s == null || !Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 1) continue;
            listeners.add(new Listener(s.priority(), s.receiveCanceled(), m.getParameterTypes()[0], event -> {
                try {
                    m.invoke(null, event);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException r ? r : new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }));
        }
    }

    @Override
    public boolean post(Event event) {
        for (EventPriority priority : EventPriority.values()) {
            for (Listener l : List.copyOf(listeners)) {
                if (l.priority != priority || l.type != null && !l.type.isInstance(event) || event.isCanceled() && !l.receiveCanceled) continue;
                try {
                    l.action.accept(event);
                } catch (ClassCastException e) {
                    // A listener added without its type takes only the events its own parameter
                    // accepts: the cast that refuses another event fails right at this call.
                    if (l.type != null || !e.getStackTrace()[0].getClassName().equals(EventBus.class.getName())) throw e;
                }
            }
        }
        return event.isCanceled();
    }
}
