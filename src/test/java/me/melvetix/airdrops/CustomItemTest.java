package me.melvetix.airdrops;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityResurrectEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

class CustomItemTest extends StandInServerTest {
    /**
     * Set by reward, so each test calls reward before rightClick or any other use of miner.
     */
    private Player miner;

    /**
     * Completes tasks as miner until a Mythic Reward Crate holds the named item.
     */
    private ItemStack reward(final String name) {
        miner = op("miner");
        // Up to 60 crates are tried. Each holds one of the four items, so failing 60 times ends in
        // an assertion error instead of looping on.
        for (int crate = 0; crate < 60; crate++) {
            for (ItemStack item : items(completeTask(miner))) {
                if (name(item).equals(name)) {
                    // Clearing here drops the task and crate messages, so the tests' message
                    // checks see only what the item does.
                    miner.getMessages().clear();
                    return item;
                }
            }
        }
        throw new AssertionError("No " + name);
    }

    private int amplifier(final Player player, final PotionEffectType type) {
        // -1 stands for "no such effect", a value no real amplifier takes.
        return player.getPotionEffect(type) == null ? -1 : player.getPotionEffect(type).getAmplifier();
    }

    private PlayerInteractEvent rightClick(final ItemStack item, final EquipmentSlot hand) {
        // Right-clicks air with no clicked block. Callers read isCancelled afterwards to see
        // whether the item acted.
        PlayerInteractEvent click = new PlayerInteractEvent(miner, Action.RIGHT_CLICK_AIR, item, hand);
        fire(click);
        return click;
    }

    @Test
    void stormCoreBoostsOnAMainHandClickThenCoolsDown() {
        ItemStack core = reward("Storm Core");
        // Off-hand clicks are ignored: the event is not cancelled and no speed is given.
        assertFalse(rightClick(core, EquipmentSlot.OFF_HAND).isCancelled());
        assertEquals(-1, amplifier(miner, PotionEffectType.SPEED));
        assertTrue(rightClick(core, EquipmentSlot.HAND).isCancelled());
        // A main-hand click gives Speed II, Jump Boost II and Resistance I, and strikes one
        // lightning effect.
        assertEquals(List.of(1, 1, 0), List.of(amplifier(miner, PotionEffectType.SPEED),
                amplifier(miner, PotionEffectType.JUMP_BOOST), amplifier(miner, PotionEffectType.RESISTANCE)));
        assertEquals(1, world.getLightningEffectCount());
        assertEquals(List.of("Storm Core unleashed a burst of speed and storm energy."), miner.getMessages());
        miner.getMessages().clear();
        rightClick(core, EquipmentSlot.HAND);
        // A second click inside the cooldown only reports about 90 seconds left, with one second
        // of drift allowed, and strikes no lightning.
        assertTrue(miner.getMessages().get(0).matches("Storm Core cooldown: 1m (29|30)s"), miner.getMessages().toString());
        assertEquals(1, world.getLightningEffectCount());
    }

    @Test
    void skyKingsRelicEmpowersThenCallsLightningOnHits() {
        ItemStack relic = reward("Sky King's Relic");
        assertTrue(rightClick(relic, EquipmentSlot.HAND).isCancelled());
        assertEquals(List.of(1, 1, 1), List.of(amplifier(miner, PotionEffectType.STRENGTH),
                amplifier(miner, PotionEffectType.REGENERATION), amplifier(miner, PotionEffectType.ABSORPTION)));
        rightClick(relic, EquipmentSlot.HAND);
        // Message 0 is the activation line and message 1 the cooldown reply; the cooldown is two
        // minutes.
        assertTrue(miner.getMessages().get(1).matches("Sky King's Relic cooldown: (1m 59s|2m 0s)"), miner.getMessages().toString());
        // With the relic not yet in the main hand, hitting a zombie calls no lightning.
        fire(new EntityDamageByEntityEvent(miner, world.spawnEntity(miner.getLocation(), EntityType.ZOMBIE)));
        assertEquals(0, world.getLightningEffectCount());
        miner.getInventory().setItemInMainHand(relic);
        fire(new EntityDamageByEntityEvent(miner, world.spawnEntity(miner.getLocation(), EntityType.ZOMBIE)));
        // Lightning from a hit arrives one tick later. After nine ticks the test accepts either 4
        // or 5 strikes in total.
        tick(1);
        assertEquals(1, world.getLightningEffectCount());
        tick(8);
        assertTrue(world.getLightningEffectCount() == 4 || world.getLightningEffectCount() == 5);
        assertTrue(miner.getMessages().contains("Sky King's Relic called lightning on your target."));
    }

    @Test
    void aegisTotemProtectsOnTheTickAfterAResurrectionFromItsHand() {
        ItemStack totem = reward("Aegis Totem");
        miner.getInventory().setItemInOffHand(totem);
        miner.getInventory().setItemInMainHand(new ItemStack(Material.TOTEM_OF_UNDYING));
        // This resurrection used the plain totem in the main hand, so the Aegis Totem in the off
        // hand does nothing.
        fire(new EntityResurrectEvent(miner, EquipmentSlot.HAND));
        tick(1);
        assertNull(miner.getPotionEffect(PotionEffectType.ABSORPTION));
        // The off-hand resurrection applies nothing during the event itself; the effects arrive on
        // the next tick.
        fire(new EntityResurrectEvent(miner, EquipmentSlot.OFF_HAND));
        assertNull(miner.getPotionEffect(PotionEffectType.ABSORPTION));
        tick(1);
        // Absorption II, Resistance II and Fire Resistance I.
        assertEquals(List.of(1, 1, 0), List.of(amplifier(miner, PotionEffectType.ABSORPTION),
                amplifier(miner, PotionEffectType.RESISTANCE), amplifier(miner, PotionEffectType.FIRE_RESISTANCE)));
        assertEquals(List.of("Aegis Totem protected you with extra power."), miner.getMessages());
    }

    @Test
    void skybreakerPickHastensAndPullsExtraOreLoot() {
        ItemStack pick = reward("Skybreaker Pick");
        miner.getInventory().setItemInMainHand(pick);
        Block ore = world.getBlockAt(3, 70, 3);
        ore.setType(Material.IRON_ORE, false);
        // A protected, and so cancelled, break with the pick gives no haste.
        protect(world.getBlockAt(3, 64, 4));
        fire(new BlockBreakEvent(world.getBlockAt(3, 64, 4), miner));
        assertEquals(-1, amplifier(miner, PotionEffectType.HASTE));
        // An uncancelled break of a plain block gives Haste II but no extra drops.
        fire(new BlockBreakEvent(world.getBlockAt(3, 64, 3), miner));
        assertEquals(1, amplifier(miner, PotionEffectType.HASTE));
        assertEquals(List.of(), entities(Item.class));
        // 200 breaks of the same iron ore block. The extra raw iron is random, so any count from
        // 40 to 100 passes, as long as all of it is raw iron.
        for (int i = 0; i < 200; i++) {
            fire(new BlockBreakEvent(ore, miner));
        }
        List<Item> drops = entities(Item.class);
        assertTrue(drops.size() >= 40 && drops.size() <= 100, drops.size() + " extra drops");
        assertTrue(drops.stream().allMatch(drop -> drop.getItemStack().getType() == Material.RAW_IRON));
    }
}
