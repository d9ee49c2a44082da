/*
 * Holds one player's motion state for animation, in two kinds of field. Continuous flags and
 * amounts describe the current tick: begin resets most of them, and they are then filled in again.
 * Event fields record the tick an event last happened, or NEVER, and begin leaves them alone, so
 * since and fresh can measure how long ago each one was. The static weight helpers sort a fall or
 * landing into one of three grades. FALL, LIGHT and TOSS all equal 1, so a value can only be
 * compared with constants from its own group.
 */
package solletro.client.animation;

public final class MotionSignals {
	public static final int NEVER = Integer.MIN_VALUE;
	public static final int LIGHT = 1;
	public static final int MEDIUM = 2;
	public static final int HEAVY = 3;
	public static final int FALL = 1;
	public static final int FREE_FALL = 2;
	public static final int HARD_FALL = 3;
	public static final int TOSS = 1;
	public static final int PEARL = 2;
	public static final int BREW = 3;

	/**
	 * Returns Integer.MAX_VALUE for NEVER or for an event after now, so threshold checks read it
	 * as "long ago". For example, event 100 and now 103 give 3.
	 */
	public static int since(int eventTick, int now) {
		if (eventTick == NEVER || now < eventTick) {
			return Integer.MAX_VALUE;
		}

		return now - eventTick;
	}

	/**
	 * Tick passed to the latest begin; NEVER until begin is first called.
	 */
	public int tick = NEVER;

	/**
	 * True on the begin tick and the tick after it only. With tick 50, time 50 or 51 gives true,
	 * and 52 or 49 gives false.
	 */
	public boolean fresh(int time) {
		return tick != NEVER && time >= tick && time - tick <= 1;
	}

	public boolean grounded = true;
	public int fallWeight;
	public float fallDistance;
	public boolean waterBelow;
	public boolean lavaBelow;
	public boolean surfaceSwimming;
	public boolean submergedSwimming;
	public boolean swimSprint;
	public int swimVertical;
	public boolean shallowWater;
	public boolean climbing;
	public int climbDirection;
	public boolean crawling;
	public boolean elytra;
	public float elytraSpeed;
	public float elytraBank;
	public boolean creativeFlight;
	public boolean fastFlight;
	public boolean onFence;
	public boolean running;
	public float runSeconds;
	public boolean crouching;
	public boolean moving;
	public float walkForward;
	public float walkLeft;
	public boolean mining;
	public boolean chargingCrossbow;
	public boolean chargingSpear;
	public boolean chargingTrident;
	public boolean mapView;
	public boolean musicNearby;
	public float stillSeconds;
	public boolean freezing;
	public boolean fishing;
	public boolean biting;

	/**
	 * Event ticks from here on default to NEVER, so since reports MAX_VALUE until each event is
	 * first recorded.
	 */
	public int jumped = NEVER;
	public boolean jumpMoving;
	public int landed = NEVER;
	public int landingWeight;
	public int runStarted = NEVER;
	public int runStopped = NEVER;
	public int crouched = NEVER;
	public int stoodUp = NEVER;
	public int splashed = NEVER;
	public int boosted = NEVER;
	public int swapped = NEVER;
	public int equipped = NEVER;
	public int interacted = NEVER;
	public int threw = NEVER;
	public int thrown;
	public int ignited = NEVER;
	public int sheared = NEVER;
	public int released = NEVER;
	public int hurled = NEVER;
	public int lunged = NEVER;
	public int cast = NEVER;
	public int reeled = NEVER;
	public int hurt = NEVER;
	public boolean hurtFromFront = true;
	public int idleEvent = NEVER;

	/**
	 * Clears per-tick state so a flag not set again this tick falls back to its default. grounded,
	 * crouching, fishing, biting, hurtFromFront and every event tick are not reset here and carry
	 * over.
	 */
	void begin(int tick) {
		this.tick = tick;
		this.elytra = false;
		this.elytraSpeed = 0.0F;
		this.elytraBank = 0.0F;
		this.creativeFlight = false;
		this.fastFlight = false;
		this.climbing = false;
		this.crawling = false;
		this.onFence = false;
		this.running = false;
		this.runSeconds = 0.0F;
		this.moving = false;
		this.walkForward = 0.0F;
		this.walkLeft = 0.0F;
		this.musicNearby = false;
		this.stillSeconds = 0.0F;
		this.freezing = false;
		this.fallWeight = 0;
		this.fallDistance = 0.0F;
		this.waterBelow = false;
		this.lavaBelow = false;
		this.surfaceSwimming = false;
		this.submergedSwimming = false;
		this.swimSprint = false;
		this.swimVertical = 0;
		this.shallowWater = false;
		this.climbDirection = 0;
		this.mining = false;
		this.chargingCrossbow = false;
		this.chargingSpear = false;
		this.chargingTrident = false;
		this.mapView = false;
	}

	/**
	 * The heavy test runs first, so either distance or velocity alone reaching its heavy threshold
	 * wins. With medium thresholds 3 and 0.5 and heavy thresholds 10 and 1.5, distance 2 with
	 * velocity 0.9 gives FREE_FALL.
	 */
	public static int fallWeight(float distance, float velocity, float mediumDistance,
			float mediumVelocity, float heavyDistance, float heavyVelocity) {
		if (distance >= heavyDistance || velocity >= heavyVelocity) {
			return HARD_FALL;
		}

		return distance >= mediumDistance || velocity >= mediumVelocity ? FREE_FALL : FALL;
	}

	/**
	 * Same grading as fallWeight but returns the LIGHT, MEDIUM and HEAVY constants.
	 */
	public static int landingWeight(float distance, float velocity, float mediumDistance,
			float mediumVelocity, float heavyDistance, float heavyVelocity) {
		if (distance >= heavyDistance || velocity >= heavyVelocity) {
			return HEAVY;
		}

		return distance >= mediumDistance || velocity >= mediumVelocity ? MEDIUM : LIGHT;
	}
}
