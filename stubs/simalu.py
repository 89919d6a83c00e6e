#!/usr/bin/env python3
"""STAND-IN for the maker's cycle simulator SimALU.exe, which can't be had here.

It computes its figures from the dump's stream (*.str: an executed address a line, or
*.strc: "address count" a line) and the configuration it is given, and writes into its
working folder results.txt ("key: value" lines), FlushLog.txt (a header, then a line a flush:
cycle, address and target of the jump, loop state, array line; tab-separated) and, with
"executed", executed_instruction.txt ("address count" a line).

  simalu.py <dump folder> <lines> <columns> <layers> <latency> <chunk> <sets> <cachelines> [option ...]
      as SimulationRunner calls it; options: loop, pred, limit, executed, multilayer
  simalu.py "<dump folder>" [/l|/p|/pl]
      the older form of BatchRunner and TestLauncher (quotes may arrive as part of the
      argument); results go to Results, LoopResults, BytePredResult or BytePredLoop.

Model: a cycle executes up to <columns> consecutive instructions; a jump ends the cycle.
The instruction cache has <sets> sets of <cachelines> lines of <chunk> instructions (LRU);
a miss costs <latency> cycles. A taken jump costs 2 cycles unless "pred" predicted it
(last target). With "loop" a loop whose body fits the array (lines*columns*layers words)
runs from the array after its first pass, without fetching. "limit" stops at 250000 cycles.
The array is filled a line (0 to lines-1) a cycle and holds what it was filled with; a taken
jump whose target it doesn't hold flushes it. A jump back into it starts a loop running from
the array (loop state 1) until the next flush or an instruction it doesn't hold.
"""
import os
import sys

STEP = 8
OLD_FORM = {"": ("Results", []), "/l": ("LoopResults", ["loop"]),
            "/p": ("BytePredResult", ["pred"]), "/pl": ("BytePredLoop", ["pred", "loop"])}


def read_stream(folder):
    names = sorted(os.listdir(folder))
    for name in names:
        if name.endswith(".str"):
            with open(os.path.join(folder, name)) as f:
                return [int(line.split()[0], 16) for line in f if line.strip()]
    for name in names:
        if name.endswith(".strc"):
            trace = []
            with open(os.path.join(folder, name)) as f:
                for line in f:
                    if line.strip():
                        start, count = line.split()
                        trace.extend(int(start, 16) + STEP * i for i in range(int(count)))
            return trace
    sys.exit("SimALU: no stream (*.str, *.strc) in " + folder)


def simulate(trace, lines, columns, layers, latency, chunk, sets, ways, options):
    cache = [[] for _ in range(sets)]
    predicted = {}
    loops = set()
    cycles = misses = jumps = 0
    width = 0
    rows, row, looping, flushes = {}, -1, 0, []
    for i, addr in enumerate(trace):
        prev = trace[i - 1] if i else None
        if prev is not None and addr != prev + STEP:
            jumps += 1
            width = 0
            if "pred" not in options or predicted.get(prev) != addr:
                cycles += 2
            predicted[prev] = addr
            if addr < prev and (prev - addr) // STEP < lines * columns * layers:
                loops.add((addr, prev))
            if addr not in rows:
                flushes.append((cycles, prev, addr, looping, row))
                rows, row, looping = {}, -1, 0
            elif addr < prev:
                looping = 1
        if addr in rows:
            row = rows[addr]
        else:
            looping = 0
            if width == 0:
                row += 1
            if row == lines:
                rows, row = {}, 0
            rows[addr] = row
        in_array = "loop" in options and any(a <= addr <= b for a, b in loops)
        if not in_array:
            block = addr // (STEP * chunk)
            line = cache[block % sets]
            if block in line:
                line.remove(block)
            else:
                misses += 1
                cycles += latency
                if len(line) == ways:
                    line.pop(0)
            line.append(block)
        if width == 0:
            cycles += 1
        width = (width + 1) % columns
        if "limit" in options and cycles >= 250000:
            return i + 1, cycles, misses, jumps, flushes
    return len(trace), cycles, misses, jumps, flushes


def main(args):
    args = [a.strip('"') for a in args]
    if len(args) >= 8:
        dump = args[0]
        lines, columns, layers, latency, chunk, sets, ways = (int(a) for a in args[1:8])
        options, out = args[8:], "."
    elif 1 <= len(args) <= 2:
        dump = args[0]
        out, options = OLD_FORM[args[1] if len(args) == 2 else ""]
        lines, columns, layers, latency, chunk, sets, ways = 16, 16, 16, 24, 8, 128, 1
        os.makedirs(out, exist_ok=True)
    else:
        sys.exit(__doc__)
    trace = read_stream(dump)
    executed, cycles, misses, jumps, flushes = simulate(trace, lines, columns, layers, latency, chunk, sets, ways, options)
    with open(os.path.join(out, "results.txt"), "w") as f:
        f.write("configuration: %dx%dx%d %d %d*%d*%d %s\n" % (lines, columns, layers, latency, chunk, sets, ways,
                                                             " ".join(options) or "default"))
        f.write("number of executed instructions: %d\n" % executed)
        f.write("number of clock cycles: %d\n" % cycles)
        f.write("instruction per clock cycle IPC: %.4f\n" % (executed / cycles if cycles else 0))
        f.write("number of icache misses: %d\n" % misses)
        f.write("number of taken jumps: %d\n" % jumps)
    with open(os.path.join(out, "FlushLog.txt"), "w") as f:
        f.write("cycle\taddress\ttarget\tloop\tline\n")
        for flush in flushes:
            f.write("%d\t%x\t%x\t%d\t%d\n" % flush)
    if "executed" in options:
        with open(os.path.join(out, "executed_instruction.txt"), "w") as f:
            counts = {}
            for addr in trace[:executed]:
                counts[addr] = counts.get(addr, 0) + 1
            for addr in sorted(counts):
                f.write("%x %d\n" % (addr, counts[addr]))
    print("SimALU: %d instructions, %d cycles in %s" % (executed, cycles, os.path.abspath(out)))


if __name__ == "__main__":
    main(sys.argv[1:])
